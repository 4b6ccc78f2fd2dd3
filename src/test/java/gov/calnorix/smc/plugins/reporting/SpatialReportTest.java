/*
 * Exports the spatial report for the example model to PDF and RTF, then reads the PDF's text back
 * with PDFBox and checks it against values computed from the model and from each report data
 * source. The PDF text is sorted by position and its line breaks become '|', so one line of the
 * report becomes a '|'-bounded run that contains or a regular expression can match. assertRow
 * reads the first record of a data source and expects its chosen field values, joined by single
 * spaces, somewhere on the page.
 */
package gov.calnorix.smc.plugins.reporting;

import static org.junit.Assert.assertTrue;

import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.Program;
import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.datasources.*;

import java.io.File;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.design.JRDesignField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/** The report button's export (GSA_Report and its subreports) for the example model. */
public class SpatialReportTest {

  @Test
  public void exportShowsEverySectionWithModelValues() throws Exception {
    // Program.start runs the program only once per JVM, so the example model may already be open
    // from another test class.
    Program.start();
    File pdf = new File("target/SpatialReportTest.pdf");
    File rtf = new File("target/SpatialReportTest.rtf");
    // Old outputs are deleted first, so the length check and the PDF load below only see files
    // written by this run.
    pdf.delete();
    rtf.delete();
    new SpatialReport().export(pdf, rtf, null);
    assertTrue(rtf.length() > 0);
    String text;
    try (PDDocument doc = PDDocument.load(pdf)) {
      PDFTextStripper stripper = new PDFTextStripper();
      // Sorting by position puts the text in reading order, so the cells of one table row come out
      // next to each other, separated by spaces.
      stripper.setSortByPosition(true);
      // With newlines turned into '|', a pattern that starts and ends with '|' matches one whole
      // line of the report.
      text = stripper.getText(doc).replace('\n', '|');
    }

    // A storey's gross area and a tenant's usable area, as the program formats them.
    Format area = UnitSettingPlugin.getInstance().getAreaFormat();
    SBuildingStorey storey = BomaPlugin.getStoreys()[0];
    // The storey name followed by its gross area in the user's area format, as the report prints
    // it.
    assertContains(text, storey.storeyName() + " " + area.format(BOMAUtils.getGrossBuildingArea(storey)));
    List reported = new ArrayList();
    SSpace[] spaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
    for (int i = 0; i < spaces.length; i++) {
      // Only spaces the report itself counts are collected, so the sums below cover the same
      // spaces the report summed.
      if (SpatialReport.isReportedSpace(spaces[i])) reported.add(spaces[i]);
    }
    // The first reported space's occupant names the tenant; it is trimmed here and in the
    // comparison below so both sides match.
    String tenant = BOMAUtils.getOccupantOrganizationName((SSpace) reported.get(0)).trim();
    // Two usable sums for the tenant are computed: one with a null category and one for office
    // space, both formatted.
    String usf = area.format(SpatialReport.getUsableAreaSum(reported, tenant, null)) + " "
        + area.format(SpatialReport.getUsableAreaSum(reported, tenant, ANSIBOMACategory.OFFICE_SPACE));
    // The row must open a line ('|' then the tenant), have one token without spaces next, then
    // both sums and a space; the tenant and sums are quoted because formatted numbers hold regex
    // metacharacters such as '.'.
    assertTrue(tenant + " " + usf, Pattern.compile("\\|" + Pattern.quote(tenant) + " \\S+ " + Pattern.quote(usf) + " ").matcher(text).find());
    // Its rentable area (office and store areas times the R/U ratios) ends the row and its
    // sub-organisation part, which repeats the office area.
    SSpace first = (SSpace) reported.get(0);
    double rentable = 0;
    for (int i = 0; i < reported.size(); i++) {
      SSpace space = (SSpace) reported.get(i);
      ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
      if (tenant.equals(BOMAUtils.getOccupantOrganizationName(space).trim())
          && (category == ANSIBOMACategory.OFFICE_SPACE || category == ANSIBOMACategory.STORE_AREA)) {
        // Each of the tenant's office or store spaces adds the first building's R/U ratio times
        // its basic rentable area.
        rentable += BOMAUtils.getBuildingRURatio((SBuilding) BomaPlugin.getInstances(SBuilding.class)[0])
            * BOMAUtils.getBOMABasicRentableArea(space);
      }
    }
    // Quoted once, because the pattern uses it twice: at the start of the run and again at the
    // line's end.
    String rsf = Pattern.quote(area.format(rentable));
    // Expects rentable sum, sub-organisation code, organisation code and office usable sum in one
    // run, then any text, then the rentable sum again closing the line.
    assertTrue(Pattern.compile(rsf + " " + BOMAUtils.getOccupantSubOrganizationCode(first) + " " + BOMAUtils.getOccupantOrganizationCode(first)
        + " " + Pattern.quote(area.format(SpatialReport.getUsableAreaSum(reported, tenant, ANSIBOMACategory.OFFICE_SPACE))) + " .* " + rsf + "\\|").matcher(text).find());

    // Each section's first row, read from its data source, shows on one line of the PDF.
    new SpatialReport(); // the tenant and legend data sources look up the current report
    // Row 3, column 1 of the project information table model is the value expected after "Report
    // Date" on a line of its own.
    assertContains(text, "|Report Date " + SpatialReport.getProjectInformationTableModel().getValueAt(3, 1) + "|");
    // Each new data source starts before its first record; assertRow advances it once and checks
    // that row.
    assertRow(text, new BimSubmissionInformationTableDataSource(), "metric", "value");
    assertRow(text, new BimModelDatasource(), "metric", "value");
    assertRow(text, new BimUndefinedSpacesTableDataSource(), "metric", "value", "usf", "ofModel");
    assertRow(text, new AreaTableDataSource(), "areaCalculationMethod", "areaDesignValue");
    assertRow(text, new AreaVolumeTableDataSource(), "requirement", "designValue");
    assertContains(text, "|Usable Office Area "); // its last row
    assertRow(text, new EfficiencyFactorsTableDataSource(), "areaCalculationMethod", "areaDesignValue");
    assertRow(text, new FloorUsableAreasTableDataSource(), "floor", "floorOfficeArea", "usfgsf");
    assertRow(text, new FloorBasicRentableAreasTableDataSource(), "floor", "floorCommonArea");
    assertRow(text, new HousingPlanDatasource(), "tenant", "usfOffice", "usfStorage");
    assertRow(text, new P100ArchitecturalTableDataSource(), "p100Requirement", "p100DesignValue");
    assertRow(text, new ProximityToOfficeTableDataSource(), "posRequirement", "posDesignValue");
    // The storey id is boxed because the stacking plan data sources take an Integer.
    Integer storeyId = Integer.valueOf(storey.getId());
    assertRow(text, new StackingPlanColorTableDataSource(storeyId), "name", "usfOffice");
    assertRow(text, new BomaStackingPlanColorTableDataSource(storeyId), "name");
    new TenantTableDataSource(); // names the tenants, which the stacking plans heading lists after the tenant section
    // The tenant names are shown in List's toString form, e.g. "[A, B]", after "Tenants: ".
    assertContains(text, "Tenants: " + Arrays.asList(SpatialReport.getInstance().getTenantNames()));
    // The footer is followed by four spaces and "Page 1" at the end of a line.
    assertContains(text, SpatialReport.getFooter() + "    Page 1|");
  }

  private static void assertRow(String text, JRDataSource ds, String... fields) throws Exception {
    // next must return true, so an empty data source fails here instead of producing an empty row.
    assertTrue(ds.next());
    String row = "";
    for (String name : fields) {
      JRDesignField field = new JRDesignField();
      field.setName(name);
      // Values that trim to nothing are skipped, so fields "a", "" and "b" give the row "a b" with
      // no double space.
      String value = String.valueOf(ds.getFieldValue(field)).trim();
      if (value.length() > 0) row += (row.length() > 0 ? " " : "") + value;
    }
    assertContains(text, row);
  }

  private static void assertContains(String text, String part) {
    // The failure message quotes the missing text.
    assertTrue("PDF text lacks \"" + part + "\"", text.contains(part));
  }
}
