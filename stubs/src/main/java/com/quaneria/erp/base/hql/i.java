/* Stand-in for the client's HQL parse problem: severity, message and the offending token. */
package com.quaneria.erp.base.hql;

import antlr.Token;
import com.quaneria.orlang.scope.LanguageProblemType;

public class i {
    private final LanguageProblemType type;
    private final String message;
    private final Token token;

    public i(LanguageProblemType type, String message, Token token) {
        this.type = type;
        this.message = message;
        this.token = token;
    }

    public LanguageProblemType d() {
        return type;
    }

    public String b() {
        return message;
    }

    public Token c() {
        return token;
    }
}
