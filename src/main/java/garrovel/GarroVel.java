/*
 * Starts the same Swing content either as an applet or as a standalone frame: init and main both
 * hand a content pane to contentInit, which sets the cross-platform look and feel and puts a
 * GarroVelGUI in the centre of a BorderLayout.
 */
package garrovel;

import garrovel.gui.GarroVelGUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class GarroVel extends JApplet {
	
	@Override
	public void init() {
		super.init();
		contentInit(getContentPane());
	}
	
	public static void main(String [] argv) {
		// The frame is built inside invokeLater so Swing components are created on the event
		// dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Flow Draw");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(1024, 680);
				contentInit(frame.getContentPane());			
				frame.setVisible(true);
			}
		});
	}
	
	private static void contentInit(Container container) {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception ex) {
		}
		container.setLayout(new BorderLayout());
		container.add(new GarroVelGUI(), BorderLayout.CENTER);		
	}

}
