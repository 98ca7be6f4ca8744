/*
 * Column headed by the user-name label. An entry without a user name shows the text "<Anonymous>",
 * and the Object overload casts and forwards.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

final class UserNameColumn extends LabelProvider {
    public UserNameColumn() {
        super(CredentialsLabels.getUserNameLabel());
    }

    public String formatUserName(@NotNull final CredentialEntry entry) {
        String userName = entry.getUserName();
        return userName != null ? userName : "<Anonymous>";
    }

    @Override
    public String getText(@NotNull final Object entry) {
        return this.formatUserName((CredentialEntry) entry);
    }
}
