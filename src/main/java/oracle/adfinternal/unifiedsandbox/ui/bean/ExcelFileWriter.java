package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.IOException;
import java.io.Writer;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;

import org.apache.myfaces.trinidad.context.RequestContext;

/** ----------------------------------------------------------------------------------------------------------------
 Writes an HTML table that Excel can open as a worksheet.
 ----------------------------------------------------------------------------------------------------------------- **/
public class ExcelFileWriter {

    private static final String          EXCEL_INTERNAL_CONTENT_TYPE = "text/html;charset=";

    private static final String _EXCEL_SPECIFIC_XML_PART1 =
        "<!--[if gte mso 9]><xml><x:ExcelWorkbook><x:ExcelWorksheets><x:ExcelWorksheet><x:Name>";
    private static final String _EXCEL_SPECIFIC_XML_PART2 =
        "</x:Name><x:WorksheetOptions><x:Selected/></x:WorksheetOptions></x:ExcelWorksheet></x:ExcelWorksheets></x:ExcelWorkbook></xml><![endif])-->";

    /**
     * The response writer is created only when a Trinidad RequestContext and a view root are both
     * present. Otherwise _writer stays null, so this class must be built during a faces request
     * that has a view.
     */
    public ExcelFileWriter(Writer bWriter, FacesContext facesContext) throws Exception {
        RenderKitFactory renderFactory =
            (RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);

        try {
            if (RequestContext.getCurrentInstance() != null) {
                if (facesContext.getViewRoot() != null) {
                    String renderKitId = facesContext.getViewRoot().getRenderKitId();
                    RenderKit renderKit = renderFactory.getRenderKit(facesContext, renderKitId);
                    _writer =
                            renderKit.createResponseWriter(bWriter, "text/html", "UTF-8");
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }



    ResponseWriter _writer = null;

    /**
     * Opens html, head, body, table and the first row. Call order: preWriteContent, then cells,
     * with startNewLine between rows, and postWriteContent last to close the row left open.
     */
    public void preWriteContent() throws IOException {
        
        _writer.startElement("html", null);
        _writer.writeAttribute("xmlns:x", "urn:schemas-microsoft-com:office:excel", null);
        _writer.writeAttribute("xmlns", "http://www.w3.org/TR/REC-html40", null);
        _writer.startElement("head", null);
        
        //Writing the Excel Specific data.
        _writer.write(_EXCEL_SPECIFIC_XML_PART1);
        _writer.write(_EXCEL_SPECIFIC_XML_PART2);
        
        _writer.startElement("meta", null);
        _writer.writeAttribute("http-equiv", "Content-Type", null);
        _writer.writeAttribute("content", "text/html;charset=UTF-8", null);
        _writer.endElement("meta");
        _writer.endElement("head");
        _writer.startElement("body", null);
        _writer.startElement("table", null);
        _writer.startElement("tr", null);
    }

    /** The input param is the data which is to be written into a particular Column Cell.
     */
    public void writeData(String data) throws IOException {
        _writer.startElement("td", null);
        // writeText escapes markup characters, so cell text cannot open or close elements.
        _writer.writeText(data, null);
        _writer.endElement("td");
    }

    /** As soon as the last cell of a particular row is processed(data written into it), this method must be called to create a New Row.
     */
    public void startNewLine() throws IOException {
        _writer.endElement("tr");
        _writer.startElement("tr", null);
    }

    /** This is same as writeData(data) method but this is only used to generate Column Header data.
    */
    public void writeHeaderData(String data) throws IOException {
        _writer.startElement("th", null);
        _writer.writeText(data, null);
        _writer.endElement("th");
    }

    /** Sometimes, we may want to ignore writing into a Column cell for any particular condition, so in that case, we must call this method
     *  to leave an Empty Column Cell.
     */
    public void writeEmptyColumn() throws IOException
    {
        _writer.startElement("td", null);
        _writer.endElement("td");
    }


    /** Calling this method will write the one blank Row.
     Exp. : Call this method before or after calling writeHeaderData() method to generate an empty row above or after Column Header.
     */
    public void writeEmptyRows(boolean endCurrentRow) throws  IOException {
        // Passing true closes the row opened by preWriteContent or startNewLine before the blank
        // row is written, and opens a new row after it. The blank row itself is closed at once.
        if(endCurrentRow){
            //End the current "TR" element
            _writer.endElement("tr");
        }
        _writer.startElement("tr", null);
        _writer.endElement("tr");
        if(endCurrentRow){
            _writer.startElement("tr", null);
        }
    }

   public void postWriteContent() throws IOException {
        _writer.endElement("tr");
        _writer.endElement("table");
        _writer.endElement("body");
        _writer.endElement("html");
    }

}
