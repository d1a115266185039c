package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server: the transactions report it answers at user_transactions_pdf. A
 * plain PDF written by hand: one Courier text page per 40 lines, with a cross-reference table.
 */
class Pdf {

    private static final int LINES_PER_PAGE = 40;

    static byte[] transactions(String proxy, String begin, String end, List<Store.Txn> txns) {
        List<String> lines = new ArrayList<>();
        lines.add("Raport tranzactii / Transactions report");
        lines.add("Card " + proxy + ", " + begin + " - " + end);
        lines.add("");
        for (Store.Txn t : txns) {
            lines.add(String.format("%-20s %-30s %-22s %10s %s", t.TransactionDate, t.MerchantName,
                    t.Description, t.TransAmt, t.BillingCurrency));
        }
        if (txns.isEmpty()) {
            lines.add("Nicio tranzactie / No transactions");
        }

        List<String> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += LINES_PER_PAGE) {
            StringBuilder s = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
            for (String line : lines.subList(i, Math.min(lines.size(), i + LINES_PER_PAGE))) {
                s.append('(').append(escape(line)).append(") Tj T*\n");
            }
            pages.add(s.append("ET\n").toString());
        }

        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            byte[] content = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "endstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder s = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            s.append(String.format("%010d 00000 n \n", offset));
        }
        s.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, s.toString());
        return out.toByteArray();
    }

    private static String escape(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') s.append('\\');
            s.append(c < 256 ? c : '?');
        }
        return s.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
