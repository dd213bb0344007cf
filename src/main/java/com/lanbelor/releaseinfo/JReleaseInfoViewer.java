/*
 * Creates one instance of the given ReleaseInfo subclass and lists its eleven values under fixed
 * labels, either as console lines or as a two-column table in a modal dialog. values() is rebuilt
 * on every call, so the getters run each time a view is shown.
 */
package com.lanbelor.releaseinfo;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the values of a part's release info, as text on standard output or in a dialog.
 */
public class JReleaseInfoViewer {

    private final ReleaseInfo info;

    public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) {
        try {
            // Needs an accessible no-argument constructor. An abstract class, a private
            // constructor or an exception thrown by the constructor all end as
            // IllegalArgumentException.
            this.info = releaseInfoClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + releaseInfoClass.getName(), e);
        }
    }

    private Map<String, Object> values() {
        // LinkedHashMap keeps the labels in the order they are put, which is also the display
        // order.
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("Project", info.getProject());
        values.put("Version", info.getVersion());
        values.put("Build Number", info.getBuildNumber());
        values.put("Build Revision", info.getBuildRevision());
        values.put("Build Date", info.getBuildDate());
        values.put("Build Time Stamp", info.getBuildTimeStamp());
        values.put("Build Host", info.getBuildHost());
        values.put("Company", info.getCompany());
        values.put("Copyright", info.getCopyright());
        values.put("Mail", info.getMail());
        values.put("Home", info.getHome());
        return values;
    }

    /** Prints every value, one labelled line each. */
    public void showText() {
        for (Map.Entry<String, Object> entry : values().entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
    }

    /** Shows the values in a modal dialog and returns when it is closed. */
    public void showInfo() {
        // Zero rows means as many rows as needed. The two columns put each label beside its value,
        // with an 8 pixel horizontal gap and a 2 pixel vertical gap.
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 2));
        for (Map.Entry<String, Object> entry : values().entrySet()) {
            panel.add(new JLabel(entry.getKey() + ":"));
            // String.valueOf shows a null value as "null" instead of throwing.
            panel.add(new JLabel(String.valueOf(entry.getValue())));
        }
        JOptionPane pane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = pane.createDialog(null, info.getProject() + " " + info.getVersion());
        // The dialog from createDialog is modal, so setVisible blocks until the user closes it;
        // dispose then frees its window resources.
        dialog.setVisible(true);
        dialog.dispose();
    }
}
