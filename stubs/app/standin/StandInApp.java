// Stand-in for the app that the launcher downloads, loads and starts (the real app isn't part of
// this project): one plain window listing the launch args it got, plus the static login hook the
// "loginClass" app property names. Build it with stubs/app/build.sh.
package standin;

import com.screencastomatic.app.MainClass;

import java.awt.EventQueue;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StandInApp implements MainClass {
	private final JTextArea text = new JTextArea(10, 50);

	public static void login(Properties props) {
		System.out.println("Stand-in app login for partner " + props.getProperty("partnerId"));
	}

	@Override
	public void start(String[] args, Properties props) {
		EventQueue.invokeLater(() -> {
			JFrame frame = new JFrame("Stand-in app");
			text.setEditable(false);
			frame.add(new JScrollPane(text));
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
		show("Started with args:", args);
	}

	@Override
	public void handleArgs(String[] args) {
		show("Got args:", args);
	}

	private void show(String title, String[] args) {
		EventQueue.invokeLater(() -> text.append(title + "\n" + String.join("\n", args) + "\n"));
	}
}
