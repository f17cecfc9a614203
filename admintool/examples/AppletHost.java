/*
 * Example: an applet host for the admin tool, doing the host's part and no more. No applet host
 * runs on Java 17 (no browser plug-in, no appletviewer), so this program hands an AdminTool the
 * RENDERBROKER parameter, calls init() and start(), and shows the applet in a frame.
 *
 * Run from the project root, after the build:
 *   java -cp admintool/target/classes admintool/examples/AppletHost.java [broker URL]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

import com.melsanor.docrender.admintool.AdminTool;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) {
        AdminTool applet = new AdminTool();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
            public String getParameter(String name) {
                return "RENDERBROKER".equals(name) && args.length > 0 ? args[0] : null;
            }
        });
        applet.init();
        applet.start();

        JFrame frame = new JFrame("Render Broker administration tool (applet)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(550, 420);
        frame.setVisible(true);
    }
}
