/* Stand-in for the client's cache marker interface (an obfuscated name that is not a Caffeine type). */
package com.github.benmanes.caffeine.cache;

public interface c {
}
