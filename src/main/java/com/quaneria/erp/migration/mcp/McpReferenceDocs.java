package com.quaneria.erp.migration.mcp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Loads the LLM reference documents shipped as classpath resources under
 * {@code docs/}, relative to this class.
 */
@Keep
@KeepClassMembers
public final class McpReferenceDocs
{

    /** Orlang reference. */
    public static final String ORLANG = "orlang-llm-reference.md";

    /** Customization scripting reference. */
    public static final String CUSTOMIZATION = "customization-llm-reference.md";

    /** HQL extensions reference. */
    public static final String HQL_EXTENSIONS = "hql-extensions-llm-reference.md";

    /** Client extensions reference. */
    public static final String CLIENT_EXTENSIONS = "client-extensions-llm-reference.md";

    /**
     * Shared by all callers, hence a concurrent map. Only successful reads are stored, so a
     * missing or unreadable document is looked up again on every call.
     */
    private static final Map<String, String> ms_Cache = new ConcurrentHashMap<String, String>();

    private McpReferenceDocs()
    {
    }

    /**
     * Loads a reference document by file name.
     * <p>
     * Documents are cached after the first read.
     *
     * @param a_Name one of the document file-name constants of this class
     * @return the document content, or {@code null} if the document is missing
     *         from the module resources or cannot be read
     */
    public static String load(String a_Name)
    {
        // Two threads can both miss and read the same document. The later put then replaces the
        // entry with equal content, which is harmless.
        String cached = ms_Cache.get(a_Name);
        if (cached != null)
            return cached;

        // The relative path resolves against this class's package, so documents must sit in a docs
        // folder next to this class.
        try (InputStream stream = McpReferenceDocs.class.getResourceAsStream("docs/" + a_Name))
        {
            if (stream == null)
                return null;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) > 0)
                buffer.write(chunk, 0, read);

            // Resources are decoded as UTF-8 whatever the platform default charset is.
            String content = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            ms_Cache.put(a_Name, content);
            return content;
        }
        catch (Exception ignored)
        {
            // Any read failure is reported as null, the same as a missing document.
            return null;
        }
    }
}
