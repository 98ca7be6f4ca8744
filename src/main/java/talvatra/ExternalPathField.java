/*
 * A repository URL field whose combo editor also takes paths, turning them into URLs through the
 * owning panel's resolver. setValue records the combo's items as a base list. PathChangeListener
 * then merges that list with the resolver's suggestions whenever the text changes.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.SubversionException;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExternalPathField extends RepositoryUrlField {
	final ExternalDefinitionPanel owner;
	/**
	 * Null until setValue runs, and PathChangeListener does nothing while it is null.
	 */
	List externalPaths;

	ExternalPathField(ExternalDefinitionPanel owner, String text, Composite parent, boolean marginLayout) {
		this.owner = owner;
		super(text, parent, marginLayout);
		ComboEditor editor = getEditor();
		editor.addChangeListener(new PathChangeListener(this, editor));
	}

	@Override
	public void setValue(@NotNull InputValue value) {
		super.setValue(value);
		this.externalPaths = getEditor().getItems();
	}

	@Override
	@NotNull
	public RepositoryUrl getUrl() {
		// The resolver is used only when the base parser throws; text that it accepts is returned
		// as the base class produced it.
		try {
			return super.getUrl();
		} catch (SubversionException e) {
			// the entered text is not a URL of its own, so resolve it as a path first
			return RepositoryUrl.parse(this.owner.resolver.resolvePath(this.getEditor().getText()));
		}
	}

	@Override
	public void setUrl(@Nullable RepositoryUrl url) {
		if (url == null) {
			super.setUrl(url);
		} else {
			// When the resolver lists externals for the URL, the first one is shown as text. With
			// an empty list, the plain URL is set instead.
			List externals = new ArrayList(this.owner.resolver.getExternals(url.toUrlString()));
			if (externals.size() > 0) {
				this.getEditor().setText((String) externals.getFirst());
			} else {
				super.setUrl(url);
			}

		}
	}

	final ComboEditor getEditor() {
		return (ComboEditor) this.getInputEditor();
	}
}
