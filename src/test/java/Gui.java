import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The program's window, started as Main starts it, driven as a user drives it: buttons are
 * clicked and modal dialogs answered from the test thread.
 */
class Gui {
	final FacileApp fapp = new FacileApp();
	MainThread mt;
	final JFrame frame;

	Gui() throws Exception {
		fapp.loadAppIni();
		// MainThread is built and run on the event thread, and the constructor waits for it, so
		// the window exists before the search below.
		SwingUtilities.invokeAndWait(() -> {
			mt = new MainThread(fapp);
			mt.run();
		});
		// Found by its panel among every showing window. The cast fails if PANEL1's window is not
		// a JFrame.
		frame = (JFrame) SwingUtilities.getWindowAncestor(find(null, JPanel.class, p -> "PANEL1".equals(p.getName())));
	}

	/** The page shown in the window. */
	Component page() {
		// The page is always the first child of PANEL1.
		return find(frame, JPanel.class, p -> "PANEL1".equals(p.getName())).getComponent(0);
	}

	<T extends Component> T waitPage(Class<T> type) {
		waitFor(() -> type.isInstance(page()), "page " + type.getSimpleName());
		return type.cast(page());
	}

	/** Clicks the window's button or menu item with this text; a dialog it opens stays open. */
	void click(String text) throws Exception {
		AbstractButton b = find(frame, AbstractButton.class, x -> text.equals(x.getText()));
		assertNotNull(text, b);
		// Clicked later on the event thread, so a modal dialog the click opens does not block the
		// test thread.
		SwingUtilities.invokeLater(b::doClick);
		// Waits only until the click has run. A modal dialog keeps pumping events, so this returns
		// while the dialog stays open.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** USB connection to the port at link, from the intro or connection type page. */
	void connect(String link) throws Exception {
		if (page() instanceof IntroWnd) {
			click("Next");
		}
		click("USB connection");
		click("Next");
		JComboBox ports = find(waitPage(CommPortSelection.class), JComboBox.class, c -> true);
		// The link is added before it is selected, so the box holds it whatever ports it listed.
		SwingUtilities.invokeAndWait(() -> {
			ports.addItem(link);
			ports.setSelectedItem(link);
		});
		click("Start connection");
	}

	/** Leaves through Home, which stops the measurement, then closes every window. */
	void close() throws Exception {
		AbstractButton home = find(frame, AbstractButton.class, b -> "Home".equals(b.getText()));
		// Skipped when Home is missing or disabled.
		if (home != null && home.isEnabled()) {
			SwingUtilities.invokeAndWait(home::doClick);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Components of this type under root (every showing window when root is null), menus included. */
	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		// A JMenu keeps its items in its popup, not among its components. Without a root, the
		// search starts at every top-level window.
		Component[] children = root == null ? Window.getWindows()
				: root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			// Only top-level windows are skipped when hidden. Hidden children under a showing
			// window are still searched.
			if (root == null && !c.isShowing()) {
				continue;
			}
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			// Depth-first, so find returns the first match in this order.
			if (c instanceof Container) {
				found.addAll(all((Container) c, type, test));
			}
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Waits for a showing dialog that holds such a component. */
	static <T extends Component> T inDialog(Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					found.addAll(all(w, type, test));
				}
			}
			return !found.isEmpty();
		}, "a dialog with a " + type.getSimpleName());
		return found.get(0);
	}

	/** Presses the button with this text in a dialog, once it shows, and waits for it to close. */
	static void answer(String text) {
		AbstractButton b = inDialog(AbstractButton.class, x -> text.equals(x.getText()));
		// Taken before the click, because the button's window closes with it.
		Window dialog = SwingUtilities.getWindowAncestor(b);
		SwingUtilities.invokeLater(b::doClick);
		waitFor(() -> !dialog.isShowing(), "the dialog to close");
	}

	/** Picks file in the file chooser that shows. */
	static void choose(File file) {
		JFileChooser chooser = inDialog(JFileChooser.class, c -> true);
		Window dialog = SwingUtilities.getWindowAncestor(chooser);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !dialog.isShowing(), "the file chooser to close");
	}

	/** Types text into a spinner's field, as a user does before confirming. */
	static void type(JSpinner spinner, String text) throws Exception {
		// Only the editor's text changes. The spinner's value stays until the dialog commits that
		// text.
		SwingUtilities.invokeAndWait(() -> ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText(text));
	}

	static void mouseClick(Component c) {
		// A lone MOUSE_CLICKED at (1,1) with one click and no press or release, so only mouse
		// listeners see it.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	/** Waits for a text field that shows text. */
	static JTextField field(Container page, String text) {
		waitFor(() -> find(page, JTextField.class, f -> text.equals(f.getText())) != null, "a field showing " + text);
		// Searched again because the wait gives back no component.
		return find(page, JTextField.class, f -> text.equals(f.getText()));
	}

	static void waitFor(BooleanSupplier condition, String what) {
		// Polls every 50 ms for at most 20 s. fail() then throws an AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
