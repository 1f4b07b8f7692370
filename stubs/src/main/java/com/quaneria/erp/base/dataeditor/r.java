/*
 * Stand-in for the client's HQL compile service: the client-side parse runs Hibernate's HQL parser, the "server
 * compile" resolves the query against the ERP-server stand-in's mapping (HqlServer).
 */
package com.quaneria.erp.base.dataeditor;

import antlr.CommonToken;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import com.quaneria.erp.base.hql.HqlSchemaData;
import com.quaneria.erp.base.hql.HqlServer;
import com.quaneria.erp.base.hql.i;
import com.quaneria.orlang.scope.LanguageProblemType;
import org.eclipse.core.runtime.IProgressMonitor;
import org.hibernate.hql.internal.ast.ErrorTracker;
import org.hibernate.hql.internal.ast.HqlParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class r {
    private r() {
    }

    /** Parses the query code; the problems found, empty when it is clean. */
    public static List<i> a(String code) {
        List<i> problems = new ArrayList<>();
        HqlParser parser = HqlParser.getInstance(code);
        try {
            parser.statement();
        } catch (RecognitionException e) {
            problems.add(problem(e));
        } catch (antlr.TokenStreamRecognitionException e) {
            problems.add(problem(e.recog));
        } catch (antlr.TokenStreamException e) {
            problems.add(new i(LanguageProblemType.ERROR, e.getMessage(), null));
        }
        if (parser.getParseErrorHandler().getErrorCount() > 0 && problems.isEmpty()) {
            for (RecognitionException e : recognitionExceptions(parser)) {
                problems.add(problem(e));
            }
            if (problems.isEmpty()) {
                problems.add(new i(LanguageProblemType.ERROR, "The query does not parse.", null));
            }
        }
        return problems;
    }

    /** Compiles the query code on the server: root entity, result columns and :named parameters. */
    public static HqlSchemaData a(IProgressMonitor monitor, String code) throws Exception {
        return HqlServer.compile(code);
    }

    private static i problem(RecognitionException e) {
        Token token;
        if (e instanceof MismatchedTokenException && ((MismatchedTokenException) e).token != null) {
            token = ((MismatchedTokenException) e).token;
        } else if (e instanceof NoViableAltException && ((NoViableAltException) e).token != null) {
            token = ((NoViableAltException) e).token;
        } else {
            token = new CommonToken(Token.INVALID_TYPE, null);
            token.setLine(e.getLine());
            token.setColumn(e.getColumn());
        }
        return new i(LanguageProblemType.ERROR, e.getMessage(), token);
    }

    @SuppressWarnings("unchecked")
    private static List<RecognitionException> recognitionExceptions(HqlParser parser) {
        try {
            Field field = ErrorTracker.class.getDeclaredField("recognitionExceptions");
            field.setAccessible(true);
            return (List<RecognitionException>) field.get(parser.getParseErrorHandler());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
