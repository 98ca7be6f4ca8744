/*
 * Arranges child controls in a row or column, separated by draggable sashes. setControls records
 * the control order and keeps one fewer sash than controls. Each control's layout data holds an
 * integer weight used by SashLayout. Every sash forwards its selection events to the layout.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SashContainer extends Composite {
	public SashContainer(Composite parent, int style) {
		// computeStyle keeps only the border and text-direction bits of the caller's style.
		super(parent, computeStyle(style));

		setLayout(layout);
		// a vertical container is split by horizontal sashes and vice versa
		sashStyle = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
		if ((style & SWT.BORDER) != 0) {
			sashStyle |= SWT.BORDER;
		}
		sashStyle |= SWT.SMOOTH;
		// Dragging redraws live on every platform except macOS.
		boolean drawLive = !HostPlatform.isMac();
		this.dragListener = e -> layout.handleDrag(e, this, drawLive);
	}

	public static int getSashSize(Composite control) {
		// Example: a metric of 2 gives a sash 6 pixels thick.
		return 3 * ScreenUtils.getMetric(control);
	}

	@Override
	public String toString() {
		return (getOrientation() == SWT.HORIZONTAL ? "horizontal" : "vertical") + " sash";
	}

	public int getOrientation() {
		// Vertical sashes imply a horizontal container, and horizontal sashes a vertical one.
		return (sashStyle & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
	}

	public int indexOfControl(@NotNull Control control) {
		// The control must be a non-sash child of this container.
		Assertions.check(getControls(false).contains(control));
		return SashLayout.indexOf(control);
	}

	public void setControlWeight(@NotNull Control control, int weight) {
		Assertions.check(weight >= 0);
		Assertions.check(getControls(false).contains(control));
		applyWeight(control, weight);
	}

	public void relayout() {
		// Without sashes the layout arranges the children itself; otherwise each control's
		// current width or height becomes its weight.
		if (sashes.isEmpty()) {
			layout.arrange(this);
			return;
		}

		// Example: in a horizontal container, controls 200 and 100 pixels wide get weights 200 and
		// 100, which keeps their 2:1 split.
		final boolean horizontal = getOrientation() == SWT.HORIZONTAL;
		for (Control control : (List<Control>) getControlList()) {
			final Point size = control.getSize();
			setControlWeight(control, horizontal ? size.x : size.y);
		}
	}

	List getControls(boolean visible) {
		final List result = new ArrayList();
		for (Control c : getChildren()) {
			// Sashes are children as well, so they are skipped; when visible is true, hidden
			// controls are skipped too.
			if ((c instanceof Sash)) continue;
			if (visible && !c.getVisible()) continue;
			result.add(c);
		}
		return result;
	}

	List setControls(@NotNull List controls) {
		this.controls.clear();
		this.controls.addAll(controls);

		// Example: three controls need two sashes, and an empty list gives zero instead of -1.
		final int count = Math.max(0, controls.size() - 1);

		// Disposed sashes are pruned first, so the count reflects live widgets; surplus sashes are
		// removed from the end and disposed.
		sashes.removeIf((Predicate<Sash>) Widget::isDisposed);
		while (sashes.size() > count) {
			((Sash) sashes.removeLast()).dispose();
		}

		// Missing sashes are created, and the caller receives a read-only view of them.
		for (int i = sashes.size(); i < count; ++i) {
			sashes.add(createSash());
		}
		return getSashes();
	}

	List getControlList() {
		return Collections.unmodifiableList(controls);
	}

	List getSashes() {
		return Collections.unmodifiableList(sashes);
	}

	@Nullable
	public Control getLastControl() {
		return lastControl;
	}

	private Sash createSash() {
		final Sash sash = new Sash(this, sashStyle);
		// The tooltip, listener, background and theme role are read at creation time.
		sash.setToolTipText(getToolTipText());
		sash.addListener(SWT.Selection, dragListener);
		sash.setBackground(sashBackground);
		ThemeSupport.apply(sashRole, sash);

		return sash;
	}

	private void applyWeight(Control control, int weight) {
		// The weight is stored as boxed layout data.
		control.setLayoutData(weight);
	}

	private static int computeStyle(int style) {
		final int subSet = SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		// NO_BACKGROUND is always added.
		int addMask = SWT.NO_BACKGROUND;

		return (style & subSet) | addMask;
	}

	/**
	 * Keeps the order given to setControls, separate from the widget child order.
	 */
	private final List controls = new ArrayList();
	private final List sashes = new ArrayList();
	private final SashLayout layout = new SashLayout();
	private final Listener dragListener;

	@Nullable
	private Control lastControl;
	private int sashStyle;
	private Color sashBackground;
	@Nullable
	private String sashRole;
}
