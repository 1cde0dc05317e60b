/*
 * A host program for SignatureCapturePanel: shows the panel in a window, captures one signature and
 * writes its image to signature.png. Arguments: the user and the order id printed on the image.
 */
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import com.intuit.dms.jpos.signature.SignatureCapturePanel;

public class CaptureSignature
{
	public static void main(String[] args) throws Exception
	{
		SignatureCapturePanel panel = new SignatureCapturePanel();
		panel.addActionListner(event -> System.out.println(event.getActionCommand()));
		JFrame frame = new JFrame("Signature");
		frame.add(panel);
		frame.setSize(500, 300);
		frame.setVisible(true);

		// Without an available pad, capture is skipped but the image is still written.
		if (panel.isCaptureAvailable())
		{
			panel.startCapturing();
		}
		System.out.println("Sign on the pad, then press Enter");
		// Blocks until a byte arrives on standard input.
		System.in.read();
		panel.stopCapturing();

		// Fewer than two arguments throws here, and only after the wait.
		ImageIO.write(panel.getSignatureImage(args[0], args[1]), "png", new File("signature.png"));
		System.out.println("Wrote signature.png");
		frame.dispose();
	}
}
