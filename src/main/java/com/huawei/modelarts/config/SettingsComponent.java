/*
 * Builds the Swing form behind the settings page: five text fields for regions, projects and three
 * endpoints, with hint labels, on a ten-row, two-column grid. The constructor runs $$$setupUI$$$,
 * so every field is set once construction finishes. The getters and setters pass text straight to
 * and from the fields without trimming or checking; ApplicationSettingsConfigurable trims and
 * validates on apply. getPanel and $$$getRootComponent$$$ return the same root panel.
 */
package com.huawei.modelarts.config;

import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class SettingsComponent {
    private JPanel myPanel;
    private JBTextField regions;
    private JBTextField maEndpoint;
    private JBTextField obsEndpoint;
    private JBTextField iamEndpoint;
    /**
     * projects is a plain JTextField while the other inputs are JBTextField. The getter and setter
     * use the same getText and setText calls either way.
     */
    private JTextField projects;

    public SettingsComponent() {
        $$$setupUI$$$();
    }

    /**
     * The regions field takes focus when the page opens, because the configurable returns this
     * component as its preferred focus.
     */
    public JComponent getPreferredFocusedComponent() {
        return regions;
    }

    public JPanel getPanel(){
        return myPanel;
    }


    @NotNull
    public String getMaEndpoint(){
        return maEndpoint.getText();
    }

    public void setMaEndpoint(@NotNull String newMaEndpoint){
        maEndpoint.setText(newMaEndpoint);
    }

    @NotNull
    public String getRegions(){
        return regions.getText();
    }

    public void setRegions(@NotNull String newRegions){
        regions.setText(newRegions);
    }

    public String getProjects(){
        return projects.getText();
    }

    public void setProjects(@NotNull String newProjects){
        projects.setText(newProjects);
    }

    @NotNull
    public String getObsEndpoint(){
        return obsEndpoint.getText();
    }

    public void setObsEndpoint(@NotNull String newObsEndpoint){
        obsEndpoint.setText(newObsEndpoint);
    }

    @NotNull
    public String getIamEndpoint(){
        return iamEndpoint.getText();
    }

    public void setIamEndpoint(@NotNull String newIamEndpoint){
        iamEndpoint.setText(newIamEndpoint);
    }

    // Builds the settings form: labels in column 0, inputs and hints in column 1.
    private void $$$setupUI$$$(){
        JPanel panel = new JPanel();
        myPanel = panel;
        // The grid has 10 rows and 2 columns, no outer insets and gaps of -1. Rows run: 0 regions,
        // 1 region hint, 2 projects, 3 and 4 project hints, 5 to 7 the three endpoints, 8 endpoint
        // hint and 9 spacers.
        panel.setLayout(new GridLayoutManager(10, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel regionsLabel = new JLabel();
        regionsLabel.setText("Region(s) :");
        // GridConstraints arguments are row, column, row span, column span, anchor, fill,
        // horizontal and vertical size policy, then minimum, preferred and maximum size.
        panel.add(regionsLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        // Row 9 holds only spacers, one per column, below every field and hint, with vertical
        // fill.
        panel.add(new Spacer(), new GridConstraints(9, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        panel.add(new Spacer(), new GridConstraints(9, 1, 1, 1, 0, 2, 1, 6, null, null, null));
        JBTextField regionsField = new JBTextField();
        regions = regionsField;
        // Text fields differ from labels in fill (1 against 0) and horizontal size policy (6
        // against 0). Each of the five fields asks for a preferred width of 150.
        panel.add(regionsField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JBTextField maEndpointField = new JBTextField();
        maEndpoint = maEndpointField;
        panel.add(maEndpointField, new GridConstraints(5, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel maEndpointLabel = new JLabel();
        maEndpointLabel.setText("ModelArts Endpoint :");
        panel.add(maEndpointLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel obsEndpointLabel = new JLabel();
        obsEndpointLabel.setText("OBS Endpoint :");
        panel.add(obsEndpointLabel, new GridConstraints(6, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JBTextField obsEndpointField = new JBTextField();
        obsEndpoint = obsEndpointField;
        panel.add(obsEndpointField, new GridConstraints(6, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel iamEndpointLabel = new JLabel();
        iamEndpointLabel.setText("IAM Endpoint :");
        panel.add(iamEndpointLabel, new GridConstraints(7, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JBTextField iamEndpointField = new JBTextField();
        iamEndpoint = iamEndpointField;
        panel.add(iamEndpointField, new GridConstraints(7, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel regionsExampleLabel = new JLabel();
        // This hint shows the "name|id;name|id" shape that REGION_REG checks on apply.
        regionsExampleLabel.setText("   Example:  region-name1|region-id1;region-name2|region-id2");
        panel.add(regionsExampleLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel endpointExampleLabel = new JLabel();
        endpointExampleLabel.setText("   Endpoint Example:  service-name.<region-id>.domain-name");
        panel.add(endpointExampleLabel, new GridConstraints(8, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel projectsLabel = new JLabel();
        projectsLabel.setText("Project(s):");
        panel.add(projectsLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField projectsField = new JTextField();
        projects = projectsField;
        panel.add(projectsField, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel projectsDefaultLabel = new JLabel();
        // Leaving projects as "default" makes getRegionSettings build every region without a
        // project set.
        projectsDefaultLabel.setText("   Example 1: keep default value. By default the project is same as region id.");
        panel.add(projectsDefaultLabel, new GridConstraints(3, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel projectsCustomLabel = new JLabel();
        // This format is parsed by getRegionSettings, which takes the part before "|" as the
        // region name and the part after it as the project.
        projectsCustomLabel.setText("   Example 2: custom projects in format region-name1|project1;region-name2|project2");
        panel.add(projectsCustomLabel, new GridConstraints(4, 1, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same panel that getPanel returns.
     */
    public JComponent $$$getRootComponent$$$(){
        return myPanel;
    }
}
