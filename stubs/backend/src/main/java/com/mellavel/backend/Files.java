// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files the server hands out by URL under /evo/files/: uploaded heads and message-board pictures
 * (kept in the Store), and generated ones: firmware images, product manuals (PDF), the app package.
 */
final class Files {
    private Files() {}

    private static final Pattern FIRMWARE = Pattern.compile("firmware/([A-Z0-9])-([0-9][0-9.]*)\\.bin");
    private static final Pattern MANUAL = Pattern.compile("manual/(readme[A-Za-z0-9]*)-([a-z-]+)\\.pdf");
    private static final Pattern APK = Pattern.compile("app/toothbrush-([0-9][0-9.]*)\\.apk");
    private static final String[] MANUAL_LANGS = {"zh", "zh-hant", "en", "ja", "ko", "de", "fr"};

    static String firmwareKey(Store.Firmware fw) {
        return "firmware/" + fw.type + "-" + fw.version + ".bin";
    }

    static String manualKey(String code, String lang) {
        return "manual/" + code + "-" + lang + ".pdf";
    }

    static String apkKey(String version) {
        return "app/toothbrush-" + version + ".apk";
    }

    static String manualLang(String lang) {
        String l = lang == null ? "" : lang.trim().toLowerCase(Locale.ROOT);
        for (String x : MANUAL_LANGS) if (x.equals(l)) return x;
        return "en";
    }

    /** {extension, content type} of a PNG, JPEG, GIF or WebP image, else null. */
    static String[] imageKind(byte[] b) {
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return new String[]{"png", "image/png"};
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return new String[]{"jpg", "image/jpeg"};
        if (b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return new String[]{"gif", "image/gif"};
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return new String[]{"webp", "image/webp"};
        }
        return null;
    }

    /** The file under /evo/files/<key>, or null. */
    static Store.StoredFile resolve(Store s, String key) {
        Store.StoredFile f = s.files.get(key);
        if (f != null) return f;
        Matcher m = FIRMWARE.matcher(key);
        if (m.matches()) {
            Store.Firmware fw = s.firmware.get(m.group(1));
            if (fw == null || !fw.version.equals(m.group(2))) return null;
            return new Store.StoredFile(firmwareImage(fw), "application/octet-stream", null, key.substring(9));
        }
        m = MANUAL.matcher(key);
        if (m.matches() && manualLang(m.group(2)).equals(m.group(2))) {
            return new Store.StoredFile(manual(m.group(1), m.group(2)), "application/pdf", null, key.substring(7));
        }
        m = APK.matcher(key);
        if (m.matches() && m.group(1).equals(s.appVersion)) {
            return new Store.StoredFile(apk(s.appVersion), "application/vnd.android.package-archive", null, key.substring(4));
        }
        return null;
    }

    /**
     * A deterministic image: a 32-byte header ("MLVFW", type, version, payload length), a payload
     * drawn from a generator seeded by type and version, and a CRC32 of everything before it.
     */
    static byte[] firmwareImage(Store.Firmware fw) {
        int payload = 8192;
        byte[] out = new byte[32 + payload + 4];
        byte[] head = ("MLVFW" + fw.type + fw.version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, out, 0, Math.min(head.length, 28));
        out[28] = (byte) (payload >>> 24);
        out[29] = (byte) (payload >>> 16);
        out[30] = (byte) (payload >>> 8);
        out[31] = (byte) payload;
        byte[] body = new byte[payload];
        new Random((fw.type + "/" + fw.version).hashCode()).nextBytes(body);
        System.arraycopy(body, 0, out, 32, payload);
        CRC32 crc = new CRC32();
        crc.update(out, 0, 32 + payload);
        long c = crc.getValue();
        for (int i = 0; i < 4; i++) out[32 + payload + i] = (byte) (c >>> (24 - 8 * i));
        return out;
    }

    /** A one-page PDF (Helvetica, plain ASCII) describing the device model. */
    static byte[] manual(String code, String lang) {
        String type = code.substring("readme".length()).toUpperCase(Locale.ROOT);
        boolean wifi = type.equals("D") || type.equals("E") || type.equals("F");
        List<String> lines = new ArrayList<>();
        lines.add("Smart toothbrush - model " + (type.isEmpty() ? "?" : type) + " - quick guide");
        lines.add("(" + lang + ")");
        lines.add("");
        lines.add("1. Charge the brush fully before first use.");
        lines.add("2. Open the app, sign in and add the brush with Add device.");
        lines.add(wifi ? "3. Connect the brush to your Wi-Fi network from the device settings."
                : "3. Keep Bluetooth on; records sync when the app is open nearby.");
        lines.add("4. Brush for two minutes; the brush pauses every 30 seconds to change zones.");
        lines.add("5. Replace the brush head when the app shows its life is used up.");
        lines.add("");
        lines.add("Served by the stand-in backend of this project.");

        StringBuilder content = new StringBuilder("BT\n/F1 16 Tf\n72 770 Td\n");
        for (int i = 0; i < lines.size(); i++) {
            if (i == 1) content.append("/F1 11 Tf\n");
            content.append('(').append(pdfText(lines.get(i))).append(") Tj\n0 -20 Td\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) write(out, String.format("%010d 00000 n \n", off));
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\');
            sb.append(c < 32 || c > 126 ? '?' : c);
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    /** A zip archive named like the app package, carrying a note with its version. */
    static byte[] apk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // The archive holds only assets/version.txt, with no AndroidManifest.xml, code or
                // signing data, so Android's package installer will refuse it, unlike a real app
                // package, which it can install.
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(("versionName=" + version + "\nbuilt by the stand-in backend\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
