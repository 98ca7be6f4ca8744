/*
 * Column headed by the realm label that shows each entry's realm in the secondary colour style,
 * with a suffix listing local paths for some rows. getName supplies the plain realm, and the
 * Object overloads cast and forward.
 */
package talvatra;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class RepositoryNameColumn extends StyledTextColumn {
    private final Set duplicateNames;

    public RepositoryNameColumn(final Set duplicateNames) {
        super(CredentialsLabels.getRealmLabel());
        this.duplicateNames = duplicateNames;
    }

    protected void renderName(@NotNull final CredentialEntry entry, @NotNull final DescriptionBuilder builder) {
        String realm = entry.getRealm();
        builder.append(realm);
        builder.setStyle(new ColorStyle(ColorBlend.SECONDARY));
        Set localPaths = entry.getLocalPaths();
        // Realms that occur more than once are told apart by their local paths
        if (localPaths.size() > 0 && this.duplicateNames.contains(realm)) {
            builder.append(" (for local");

            // The paths are sorted before they are written. For example, realm R with the single
            // path x renders as "R (for local 'x')", and further paths follow after a ", "
            // separator.
            for (Iterator iterator = CollectionUtil.toSortedList(localPaths).iterator(); iterator.hasNext(); ) {
                String path = (String) iterator.next();
                builder.append(" '" + path + "'");
                if (iterator.hasNext()) {
                    builder.append(", ");
                }
            }

            builder.append(")");
        }

    }

    protected String getName(@NotNull final CredentialEntry entry) {
        return entry.getRealm();
    }

    @Override
    protected void renderName(@NotNull final Object entry, @NotNull final DescriptionBuilder builder) {
        this.renderName((CredentialEntry) entry, builder);
    }

    @Override
    protected String getName(@NotNull final Object entry) {
        return this.getName((CredentialEntry) entry);
    }
}
