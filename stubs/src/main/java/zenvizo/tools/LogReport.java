/*
 * Stand-in for the report renderer of the application server that the scheduler was part of:
 * a plain PDF listing the rows of a data logger.
 */
package zenvizo.tools;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zenvizo.server.system.recovery.RecoveryEJB;

public class LogReport {
	String url;
	String user;
	String pass;
	String logName;
	LogSearch log;
	Map parameters;
	ArrayList<String> lines = new ArrayList<String>();

	public void setZenvizoUrl(String s) {
		url = s;
	}

	public void setZenvizoUser(String s) {
		user = s;
	}

	public void setZenvizoPass(String s) {
		pass = s;
	}

	/** pick the data logger */
	public void explore(String name) {
		logName = name;
	}

	public void connect() {
		log = RecoveryEJB.getLog(logName);
		if (log == null) {
			throw new IllegalArgumentException("no data logger " + logName);
		}
	}

	public void setParameters(Map m) {
		parameters = m;
	}

	/**
	 * Read the data logger's rows, the endClause parameter appended to the query as given.
	 */
	public void processReport() throws Exception {
		String end = parameters.get("endClause") == null ? "" : (String) parameters.get("endClause");
		ResultSet rs = log.executeQuery("select * from " + log.getTable() + " where 1=1 " + end + " order by TIME");
		lines.clear();
		while (rs.next()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(' ');
			}
			lines.add(sb.toString());
		}
		rs.close();
	}

	/**
	 * A PDF: the data logger, beginDate and endDate, then one line a row.
	 */
	public byte[] generatePdf() throws Exception {
		PDDocument doc = new PDDocument();
		ArrayList<String> text = new ArrayList<String>();
		text.add("Data logger " + logName + ": " + lines.size() + " rows");
		text.add("from " + parameters.get("beginDate") + " to " + parameters.get("endDate"));
		text.add("");
		text.addAll(lines);
		for (int i = 0; i < text.size(); i += 50) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA, 9);
			cs.setLeading(13);
			cs.newLineAtOffset(40, 750);
			for (int j = i; j < Math.min(i + 50, text.size()); j++) {
				cs.showText(text.get(j));
				cs.newLine();
			}
			cs.endText();
			cs.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return out.toByteArray();
	}

	public void disconnect() throws Exception {
		log.getConnection().close();
	}
}
