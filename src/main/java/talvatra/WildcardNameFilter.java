/*
 * Filter for the credentials table that matches each entry's realm against a wildcard pattern. The
 * matching itself is done by PatternFilterBase.
 */
package talvatra;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class WildcardNameFilter extends PatternFilterBase {
    WildcardNameFilter(final CredentialsTable owner, final boolean caseSensitive) {
        super(caseSensitive);
    }

    @Override
    @NotNull
    public Predicate toWildcardPredicate(@NotNull String pattern) {
        // Wrap the pattern in wildcards so that it matches anywhere in the name
        if (!pattern.startsWith("*") && !pattern.startsWith("?")) {
            // For example, "abc" becomes "*abc*". "?x" keeps its leading "?" and gets only a
            // trailing "*", which gives "?x*".
            pattern = "*" + pattern;
        }

        if (!pattern.endsWith("*") && !pattern.endsWith("?")) {
            pattern = pattern + "*";
        }

        return super.toWildcardPredicate(pattern);
    }

    public String getName(@NotNull final CredentialEntry entry) {
        return entry.getRealm();
    }

    @Override
    public String getName(@NotNull final Object entry) {
        // Casts the row object to CredentialEntry and forwards, so the realm is the only text the
        // pattern is tested against.
        return this.getName((CredentialEntry) entry);
    }
}
