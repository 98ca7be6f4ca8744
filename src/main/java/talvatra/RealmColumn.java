/*
 * Column headed by the password label that shows the stored password state of each credential
 * entry. collectRealms builds a list of state and label pairs. No pairs give null, one pair prints
 * just the formatted state, and several print "label: state" pairs joined by ", ". The Object
 * overload getText casts and forwards to formatRealm.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RealmColumn extends LabelProvider {
    public RealmColumn() {
        super(CredentialsLabels.getPasswordLabel());
    }

    @Nullable
    public String formatRealm(@NotNull final CredentialEntry entry) {
        // collectRealms adds at most one pair, labelled SVN, and only when the entry has a user
        // name, so an entry without a user name shows nothing here.
        List realms = new ArrayList(collectRealms(entry));
        if (realms.isEmpty()) {
            return null;
        } else if (realms.size() == 1) {
            return this.formatState(((RealmEntry) realms.getFirst()).getState());
        } else {
            StringBuilder builder = new StringBuilder();
            boolean first = true;

            for (Object item : realms) {
                RealmEntry realmEntry = (RealmEntry) item;
                if (!first) {
                    builder.append(", ");
                }

                builder.append(realmEntry.getLabel());
                builder.append(": ");
                builder.append(this.formatState(realmEntry.getState()));
                first = false;
            }

            return builder.toString();
        }
    }

    private String formatState(final PasswordState state) {
        // All state text comes from PasswordStateFormatter, so the one-pair and several-pair cases
        // render a state the same way.
        return PasswordStateFormatter.format(state);
    }

    private static List collectRealms(final CredentialEntry entry) {
        ArrayList realms = new ArrayList();
        if (entry.getUserName() != null) {
            realms.add(new RealmEntry(entry.getPasswordState(), "SVN"));
        }

        return realms;
    }

    @Override
    @Nullable
    public String getText(@NotNull final Object entry) {
        return this.formatRealm((CredentialEntry) entry);
    }
}
