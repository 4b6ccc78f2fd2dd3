/*
 * Fills a JasperReports report from a compiled GSA_Report.jasper file and exports it to PDF and/or
 * RTF, opening each file once it is written. The report directory is looked up as GSA/jasper under
 * a Plugins folder, found either in the working directory or on the class path; if that is
 * missing, the jasper folder beside this class is used. Static state holds the last constructed
 * instance, a title image, the parameter model and a cached project-information table. export sets
 * the parameter model for the duration of the fill and clears most of that state when it finishes.
 * Helpers give tenants their colours and add up space areas by tenant, sub-organisation and BOMA
 * category.
 */
package gov.calnorix.smc.plugins.reporting;

import com.solibri.sae.geometry.MaterialInfo;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.ui.ProgressBarDialog;
import com.solibri.sae.ui.SwingWorker;
import com.solibri.sae.util.BrowserLauncher;
import com.solibri.saf.core.Application;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class SpatialReport {
    /**
     * Set by each constructor call and reset to null when export finishes, so getInstance returns
     * null outside an export unless a new object has been built.
     */
    private static SpatialReport instance;
    /**
     * Maps each tenant name to the palette colour given to it in setTenantNames.
     */
    private HashMap tenantColorMap = new HashMap();
    private String[] tenants = new String[] {};
    private static Image titleImage = null;
    private static TableModel projectInformationTableModel = null;

    private static ConstraintModel parameterModel;

    private static final String EXTENSION_FOLDER_NAME = "Plugins";

    /**
     * The dialog is created with a maximum of 2 and shown as indeterminate, so only the note text
     * shows progress.
     */
    static class SpatialReportProgressMonitor extends ProgressBarDialog implements JRExportProgressMonitor {

        private int pageNr;
        final SpatialReport spatialReport;

        public SpatialReportProgressMonitor(SpatialReport report) {
            super(Application.getApplication().getFrame(), "Exporting Report", "", 0, 2);

            this.spatialReport = report;

            pageNr = 1;
            // The constructor calls this once: the note reads "Exporting page 1" and pageNr
            // becomes 2. After the first exported page the note therefore reads "Exporting page
            // 2".
            afterPageExport();
            hideCancelButton();

            setMillisToPopup(0);
            setMillisToDecideToPopup(0);
            getProgressBar().setIndeterminate(true);

        }

        public void afterPageExport() {
            setNote(new StringBuffer("Exporting page ").append(pageNr++).toString());
            setProgress(pageNr);
        }
    }

    public SpatialReport() {
        // Each new report replaces the shared instance returned by getInstance.
        instance = this;
    }

    public static SpatialReport getInstance() {
        return instance;
    }

    /**
     * The keys are the field names the report can read from its single data record. All values are
     * fixed strings except region, which comes from the project-information table.
     */
    private HashMap getFieldMap() {
        HashMap map = new HashMap();
        {
            map.put("projectName", getProjectName());
            map.put("projectLocation", getProjectLocation());
            map.put("aeName", getAEName());
            map.put("gsaProjectManager", getGsaProjectManager());
            map.put("programCoordinator", getProgramCoordinator());
            map.put("region", getRegion());
        }
        return map;
    }

    private Object getProgramCoordinator() {
        return "The program coordinator";
    }

    private Object getGsaProjectManager() {
        return "The project manager";
    }

    private Object getAEName() {
        return "the ae";
    }

    private Object getProjectLocation() {
        return "TEST PROJECT LOCATION";
    }

    private Object getProjectName() {
        return "TEST PROJECT NAME";
    }

    private static class CustomDataSource extends JRMapCollectionDataSource {

        final SpatialReport spatialReport;

        CustomDataSource(SpatialReport report) {
            // The collection holds one map, so the report has exactly one record to fill from.
            this(report, new ArrayList(Arrays.asList(new Object[] { report.getFieldMap() })));
        }

        CustomDataSource(SpatialReport report, Collection col) {
            super(col);
            this.spatialReport = report;
        }
    }

    /**
     * True only for spaces that are not space groups and whose BOMA category is OFFICE_SPACE or
     * STORE_AREA.
     */
    public static boolean isReportedSpace(SSpace space) {
        ANSIBOMACategory cat = BOMAUtils.getBOMACategory(space);

        if (space.isSpaceGroup() ||
                !(cat == ANSIBOMACategory.OFFICE_SPACE || cat == ANSIBOMACategory.STORE_AREA)) {
            return false;
        }

        return true;
    }

    public void setTenantNames(String[] tenants) {
        this.tenants = tenants;
        // Colours repeat through the palette by position: with a palette of 10, the eleventh
        // tenant (i = 10) gets palette[0]. The map is not cleared first, so names from earlier
        // calls keep their colours.
        MaterialInfo[] palette = MaterialInfo.getPalette(0);

        for (int i = 0; i < tenants.length; i++) {
            int index = i % palette.length;
            Color color = palette[index].getColor();
            tenantColorMap.put(tenants[i], color);
        }
    }

    public String[] getTenantNames() {
        return this.tenants;
    }

    /**
     * Returns null for a name that setTenantNames has not given a colour.
     */
    public Color getTenantColor(String name) {
        return (Color) tenantColorMap.get(name);
    }

    public static void setTitleImage(Image image) {
        titleImage = image;
    }

    public static Image getTitleImage() {
        return titleImage;
    }

    /**
     * Tenant names, tenant colours and the cached project-information table are kept across
     * exports.
     */
    private static void clearState() {
        instance = null;
        titleImage = null;
        parameterModel = null;
    }

    public static ConstraintModel getParameterModel() {
        return parameterModel;
    }

    private File findExtensionsFolder() {
        // try current dir first
        File extensionFolder = new File(EXTENSION_FOLDER_NAME);
        if (extensionFolder.exists()) {
            return extensionFolder;
        }
        return findFolderInClassPath(EXTENSION_FOLDER_NAME);
    }

    private static File findFolderInClassPath(final String folderName) {
        File folder = null;
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

        // The search only looks at the URLs the system class loader was started with.
        URL[] urls = ( (URLClassLoader) systemClassLoader).getURLs();

        String dfltEncName = "UTF-8";

        for (int i = 0; i < urls.length; i++) {

            try {

                // URL paths carry escapes such as %20, so they are decoded before a File is built.
                String sFile = URLDecoder.decode(urls[i].getFile(), dfltEncName);

                if (sFile.length() > 0) {
                    File file = new File(sFile);

                    // The first class-path entry that is a directory with that name, in any letter
                    // case, wins. If none matches, null is returned.
                    if (file.isDirectory() && file.getName().equalsIgnoreCase(folderName)) {
                        System.out.println("found folder matching " + folderName + " : " + file.getAbsolutePath());
                        folder = file;
                        break;
                    }
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

            }

        }
        return folder;
    }


    public void export(final File pdfFile, final File rtfFile, final ConstraintModel parameterModel) throws JRException, FileNotFoundException, IOException {
        // Stored statically so that code running during the fill can read it through
        // getParameterModel; clearState resets it afterwards.
        SpatialReport.parameterModel = parameterModel;
        final SpatialReportProgressMonitor pm = new SpatialReportProgressMonitor(this);

        ProgressBarDialog pd = new ProgressBarDialog(Application.getApplication().getFrame(), "Filling the Report", "", 0, 100);
        pd.setMillisToDecideToPopup(0);
        pd.setMillisToPopup(0);
        pd.getProgressBar().setIndeterminate(true);
        pd.getDialog(1).setVisible(true);

        // When this is null, new File(null, "GSA/jasper") is the relative path GSA/jasper.
        File pluginsFolder = findExtensionsFolder();

        try {
            final File pluginReportDir = new File(pluginsFolder, "GSA/jasper");
            String dirPath;

            if (pluginReportDir.exists()) {
                dirPath = new StringBuffer(String.valueOf(pluginReportDir.getAbsolutePath())).append("/").toString();
            } else {
                dirPath = new StringBuffer(String.valueOf((new File(SpatialReport.class.getResource("jasper/").getFile())).getAbsolutePath())).append("/").toString();
            }

            final String subreportDir = dirPath;
            final String mainReportPath = new StringBuffer(String.valueOf(subreportDir)).append("/GSA_Report.jasper").toString();
            final InputStream stream = new FileInputStream(new File(mainReportPath));

            final JasperReport masterReport = (JasperReport) JRLoader.loadObject(stream);
            stream.close();
            final HashMap map = new HashMap();
            {
                // SUBREPORT_DIR gives the report the directory to load its subreports from, and
                // REPORT_CLASS_LOADER the class loader to use.
                map.put("SUBREPORT_DIR", subreportDir);
                map.put("REPORT_CLASS_LOADER", Application.getClassLoader());
            }

            final JRDataSource basicDataSource = new CustomDataSource(this);
            SwingWorker worker = new SwingWorker() {
                // Filling and exporting run in the worker. Each exception is returned instead of
                // thrown, and a JRRuntimeException is wrapped in a JRException so that export can
                // rethrow it as a checked type.
                public Object construct() {
                    try {
                        final JasperPrint jasperPrint = JasperFillManager.fillReport(masterReport, map, basicDataSource);


                        // Each output is optional: a null file skips that format, and both
                        // exporters share the same filled print and progress monitor.
                        if (pdfFile != null) {
                            JRPdfExporter exporter = new JRPdfExporter();
                            exporter.setParameter(JRExporterParameter.PROGRESS_MONITOR, pm);
                            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, pdfFile);
                            exporter.exportReport();
                            BrowserLauncher.openURL(pdfFile);
                        }


                        if (rtfFile != null) {
                            JRRtfExporter exporter = new JRRtfExporter();
                            exporter.setParameter(JRExporterParameter.PROGRESS_MONITOR, pm);
                            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, rtfFile);
                            exporter.exportReport();
                            BrowserLauncher.openURL(rtfFile);
                        }
                    } catch (JRException e) {
                        e.printStackTrace();
                        return e;
                    } catch (JRRuntimeException e) {
                        e.printStackTrace();
                        return new JRException(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return e;
                    }
                    return null;
                }
            };
            worker.start();
            // The worker's return value is checked here: null means success, and an exception is
            // rethrown to the caller of export.
            Object failure = worker.get();
            if (failure instanceof JRException) {
                throw (JRException) failure;
            }
            if (failure instanceof IOException) {
                throw (IOException) failure;
            }
        } finally {
            pm.close();
            pd.close();
            instance = null;
            // The worker returns its exception, which is printed and thrown again above after the
            // work; the finally block always runs after the work.
            clearState();
        }
    }

    private static class ProjectInformationTableModel extends DefaultTableModel {
        private static final long serialVersionUID = 1L;

        public ProjectInformationTableModel(Object[][] data, String[] columnNames) {
            super(data, columnNames);
        }

        /**
         * The label column is never editable, and the Report Date row is read-only because
         * getProjectInformationTableModel rewrites it on each call.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 0)
                return false;
            if ("Report Date".equals(getValueAt(row, 0))) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static TableModel getProjectInformationTableModel() {
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // The table is built once and kept statically. getRegion and getFooter read it by row
        // index (0 name, 1 version, 3 date, 7 region), so the row order must not change.
        if (projectInformationTableModel == null) {
            String[] columnNames = { "Name", "Value" };
            Object[][] data = { { "Project Name", "" },
                            { "Version", "" },
                            { "Project Location", "" },
                            { "Report Date", "" },
                            { "A/E Name", "" },
                            { "GSA Project Executive", "" },
                            { "OCA Program Coordinator", "" },
                            { "Region", "" }
            };

            projectInformationTableModel = new ProjectInformationTableModel(data, columnNames);
        }

        // Every call overwrites the Report Date value with today's date in medium format.
        projectInformationTableModel.setValueAt(fmt.format(new Date()), 3, 1);

        return projectInformationTableModel;
    }

    private static String getRegion() {
        return (String) getProjectInformationTableModel().getValueAt(7, 1);
    }

    public static String getFooter() {
        String region = getRegion();
        String projectName = getProjectInformationTableModel().getValueAt(0, 1).toString();
        String version = getProjectInformationTableModel().getValueAt(1, 1).toString();
        String date = getProjectInformationTableModel().getValueAt(3, 1).toString();
        // The four values are joined with single spaces in the order region, project name,
        // version, date.
        return new StringBuffer(String.valueOf(region)).append(" ").append(projectName).append(" ").append(version).append(" ").append(date).toString();
    }

    public static Image getGsaLogo() {
        ImageIcon icon = new ImageIcon(SpatialReport.class.getResource("/gov/calnorix/smc/plugins/res/images/GSA Logo.PNG"));
        return icon.getImage();
    }

    public static Double getUsableAreaSum(Collection spaces, String tenantName, String subOrgCode, ANSIBOMACategory category) {
        // Adds up BOMAUtils.getPolygonArea for the spaces that match; for example, matching spaces
        // of 50 and 30 give 80.0.
        double area = 0.0f;

        for (Iterator iter = spaces.iterator(); iter.hasNext();) {
            SSpace space = (SSpace) iter.next();
            // A null tenantName matches any tenant, the sub-organisation code is compared ignoring
            // case, and the category must be equal.
            if ((tenantName == null || BOMAUtils.getOccupantOrganizationName(space).equals(tenantName)) &&
                    BOMAUtils.getOccupantSubOrganizationCode(space).equalsIgnoreCase(subOrgCode) &&
                    BOMAUtils.getBOMACategory(space).equals(category)) {
                area += BOMAUtils.getPolygonArea(space);
            }
        }

        return new Double(area);
    }

    public static Double getUsableAreaSum(Collection spaces, String tenantName, ANSIBOMACategory category) {
        // Same sum as above without the sub-organisation test; here a null category also matches
        // every category.
        double area = 0.0f;

        for (Iterator iter = spaces.iterator(); iter.hasNext();) {
            SSpace space = (SSpace) iter.next();
            if ((tenantName == null || BOMAUtils.getOccupantOrganizationName(space).equals(tenantName)) &&
                    (category == null || BOMAUtils.getBOMACategory(space).equals(category))) {
                area += BOMAUtils.getPolygonArea(space);
            }
        }

        return new Double(area);
    }
}
