package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The backend stand-in's data: catalogue, ads, products, promo codes, version policy and switches,
 * read from the plain text files of the data folder (tab-separated rows, '#' comments; properties).
 */
final class Data {
    final List<String[]> specialities;
    final List<String[]> categories;
    final List<String[]> instruments;
    /** page_id, lang_code, image name or NA, navurl, action_type, timeout, colour (RRGGBB). */
    final List<String[]> ads;
    /** sku, discount, title. */
    final List<String[]> products;
    /** code, last valid day, sku, discount. */
    final List<String[]> promos;
    final Properties version;
    final Properties settings;

    Data(Path dir) throws IOException {
        specialities = rows(dir.resolve("specialities.tsv"), 4);
        categories = rows(dir.resolve("categories.tsv"), 5);
        instruments = rows(dir.resolve("instruments.tsv"), 12);
        ads = rows(dir.resolve("ads.tsv"), 7);
        products = rows(dir.resolve("products.tsv"), 3);
        promos = rows(dir.resolve("promocodes.tsv"), 4);
        version = props(dir.resolve("version.properties"));
        settings = props(dir.resolve("settings.properties"));
    }

    private static List<String[]> rows(Path file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (cells.length != columns) {
                throw new IOException(file + ": expected " + columns + " columns: " + line);
            }
            rows.add(cells);
        }
        return rows;
    }

    private static Properties props(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key, "false").trim());
    }

    int number(Properties p, String key) {
        return Integer.parseInt(p.getProperty(key, "0").trim());
    }

    /** The three content lists as the app stores them; a purchased user gets every item free. */
    List<Object> content(boolean purchased) {
        List<Object> cats = new ArrayList<>();
        for (String[] c : categories) {
            cats.add(Json.obj("_key", c[0], "name", c[1], "sin_name", c[2], "image", c[3],
                    "itemorder", Integer.parseInt(c[4])));
        }
        List<Object> sps = new ArrayList<>();
        for (String[] s : specialities) {
            sps.add(Json.obj("_key", s[0], "name", s[1], "image", s[2], "itemorder", Integer.parseInt(s[3])));
        }
        List<Object> ins = new ArrayList<>();
        for (String[] i : instruments) {
            ins.add(Json.obj("_key", Integer.parseInt(i[0]), "spe_key", i[1], "cat_key", i[2], "name", i[3],
                    "othernames", i[4], "_use", i[5], "characteristics", i[6], "image", i[7],
                    "itemorder", Integer.parseInt(i[8]), "is_free", purchased ? 1 : Integer.parseInt(i[9]),
                    "is_offered", Integer.parseInt(i[10]), "is_promotion", Integer.parseInt(i[11])));
        }
        return List.of(cats, sps, ins);
    }

    /** The ads list; image URLs point at this server's /images/ path under imageBase. */
    List<Object> adList(String imageBase) {
        List<Object> list = new ArrayList<>();
        for (String[] a : ads) {
            String image = "NA".equals(a[2]) || a[2].isEmpty() ? "NA" : imageBase + a[2] + ".png";
            list.add(Json.obj("page_id", Integer.parseInt(a[0]), "lang_code", a[1], "imageurl", image,
                    "navurl", a[3], "action_type", a[4], "timeout", Integer.parseInt(a[5])));
        }
        return list;
    }

    /** The colour of a served ad image, or -1 when no ad names that image. */
    int imageColour(String name) {
        for (String[] a : ads) {
            if (a[2].equals(name)) return Integer.parseInt(a[6], 16);
        }
        return -1;
    }

    boolean knownSku(String sku) {
        for (String[] p : products) {
            if (p[0].equals(sku)) return true;
        }
        return false;
    }

    /** The product offered without a promo code: the first with discount 0. */
    String defaultSku() {
        for (String[] p : products) {
            if (Integer.parseInt(p[1]) == 0) return p[0];
        }
        return products.get(0)[0];
    }

    /** The promo row for a code (case-insensitive), or null. */
    String[] promo(String code) {
        for (String[] p : promos) {
            if (p[0].equalsIgnoreCase(code == null ? "" : code.trim())) return p;
        }
        return null;
    }

    static boolean expired(String[] promo) {
        return LocalDate.now().isAfter(LocalDate.parse(promo[1]));
    }

    /** A content hash as the app keeps it (an int): the first four bytes of SHA-1, never 0. */
    static int hash(Object value) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1")
                    .digest(Json.write(value).getBytes(StandardCharsets.UTF_8));
            int h = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            return h == 0 ? 1 : h;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
