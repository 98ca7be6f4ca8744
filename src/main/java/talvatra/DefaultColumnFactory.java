/*
 * Creates a factory bound to a repository client, and createDefault also gives it the label and
 * description from ActionTexts. Running perform sets the client's state flag to false. The
 * constructor is private, so instances come only from create or createDefault.
 */
package talvatra;

import com.miratra.talvatra.RepositoryClient;
import org.jetbrains.annotations.NotNull;

public final class DefaultColumnFactory
extends ColumnFactoryBase {
    private final RepositoryClient client;

    /**
     * Builds the action and sets its display name and description.
     */
    @NotNull
    public static ColumnFactoryBase createDefault(RepositoryClient repositoryClient) {
        ColumnFactoryBase columnFactoryBase = DefaultColumnFactory.create(repositoryClient);
        columnFactoryBase.setLabel(ActionTexts.getName());
        columnFactoryBase.setDescription(ActionTexts.getDescription());
        return columnFactoryBase;
    }

    @NotNull
    public static DefaultColumnFactory create(RepositoryClient repositoryClient) {
        return new DefaultColumnFactory(repositoryClient);
    }

    private DefaultColumnFactory(@NotNull RepositoryClient client) {
        this.client = client;
    }

    @Override
    public void perform() {
        this.client.getState().set(false);
    }
}
