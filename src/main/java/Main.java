/*
 * Shows a MainPanel in a packed window, then focuses the panel so it receives key input.
 */
import javax.swing.JFrame;

/**ゲームを起動する.
 */
public class Main {
	public static void main(String[] args) {
		JFrame frame = new JFrame("Map");
		MainPanel panel = new MainPanel();
		frame.add(panel);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		panel.requestFocusInWindow();
	}
}
