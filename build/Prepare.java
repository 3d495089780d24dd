// Build step run by the pom before compiling (JDK single-file program):
// Takes the build folder (target) as its argument.
// 1. puts every AAR's classes.jar and libs/*.jar into target/classes and its res/ into target/aar-res,
// 2. lays target/src (the pom's source folder): src/main/java and stubs/main less the paths that build/excluded.txt names,
// 3. runs Debian's aapt over src/main/res and the libraries' res: R.java (into <target>/src/r) for the app, the packages
//    that read their own R, and target/resources.ap_ for Robolectric (com/android/tools/test_config.properties).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * TARGET is set once by main before anything reads it. BASE is the working directory, so relative
 * paths such as src/main/res and build/r-packages.txt resolve against the folder the program runs
 * in.
 */
public class Prepare {
    static final Path BASE = Paths.get("").toAbsolutePath();
    static Path TARGET;

    public static void main(String[] args) throws Exception {
        // args[0] is required. It is made absolute because later steps write paths under it into
        // the aapt command and the Robolectric properties.
        TARGET = Paths.get(args[0]).toAbsolutePath();
        Path classes = TARGET.resolve("classes"), aarRes = TARGET.resolve("aar-res");
        Files.createDirectories(classes);
        Map<String, Path> libRes = new TreeMap<>();
        File[] aars = TARGET.resolve("aar-files").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // The AARs are sorted by path, so a class path found in two AARs ends up as the copy from
        // the later one, since unjar replaces existing files.
        Arrays.sort(aars);
        for (File aar : aars) {
            // The stamp marks an AAR as already unpacked. With it present, nothing is extracted
            // again, but the entries are still scanned so that pkg and hasRes are worked out again
            // and the library's res folder still reaches aapt.
            Path stamp = aarRes.resolve(aar.getName() + ".done");
            try (ZipFile zip = new ZipFile(aar)) {
                String pkg = null;
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                if (manifest != null) {
                    String text = new String(zip.getInputStream(manifest).readAllBytes(), "UTF-8");
                    // The package is taken from the first package="..." attribute found in the
                    // manifest text; an AAR without a manifest or a match has its res extracted
                    // but not passed to aapt.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) pkg = m.group(1);
                }
                Path resDir = aarRes.resolve(aar.getName()).resolve("res");
                boolean done = Files.exists(stamp);
                boolean hasRes = false;
                Map<String, String> macros = new HashMap<>();
                // Macros are collected in a first pass over the res/values XML, so a layout that
                // comes before its macro's values file in zip order is still substituted.
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!done && e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                        java.util.regex.Matcher m = MACRO.matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        while (m.find()) macros.put(m.group(1), m.group(2));
                    }
                }
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Entries under res/ in API 30-and-up qualifier folders are skipped entirely
                    // and do not count toward hasRes.
                    if (n.startsWith("res/") && !NEWER_DIR.matcher(n).find()) {
                        hasRes = true;
                        if (!done) {
                            // Dropping the leading "res/" places, for example, res/layout/a.xml at
                            // <resDir>/layout/a.xml.
                            Path out = resDir.resolve(n.substring(4));
                            Files.createDirectories(out.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only XML is rewritten; images and other binary resources are copied
                            // byte for byte.
                            if (n.endsWith(".xml")) data = filterXml(new String(data, "UTF-8"), macros).getBytes("UTF-8");
                            Files.write(out, data);
                        }
                    } else if (!done && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
                        unjar(zip.getInputStream(e), classes);
                    }
                }
                // Library folders are keyed by package, so two AARs that declare the same package
                // leave only the later one's res.
                if (hasRes && pkg != null) libRes.put(pkg, resDir);
                // The stamp is written only after every entry was handled, so a run that throws
                // midway leaves no stamp and the AAR is fully redone next time.
                if (!done) { Files.createDirectories(stamp.getParent()); Files.write(stamp, new byte[0]); }
            }
        }
        // laySources deletes target/src, which holds runAapt's src/r output, so it has to run
        // before runAapt.
        laySources();
        runAapt(libRes);
    }

    // Debian's framework-res is API 29: attributes it lacks are dropped from the libraries' resources.
    static final String[] NEWER_ATTRS = {"android:lStar"};

    /**
     * The pattern matches a qualifier such as -v31 or -v30 ending at "/" or "-", as in
     * res/values-v31/values.xml or res/layout-v33-land/, but not res/drawable-v21/.
     */
    static final java.util.regex.Pattern NEWER_DIR = java.util.regex.Pattern.compile("^res/[^/]*-v(3\\d|[4-9]\\d)[/-]");
    /**
     * A match holds only a macro whose body contains no "<" and whose name and body sit in one
     * element.
     */
    static final java.util.regex.Pattern MACRO = java.util.regex.Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    // aapt (v1) reads neither aapt2's <id>/<macro> tags nor a format on a framework attribute.
    static String filterXml(String text, Map<String, String> macros) {
        text = MACRO.matcher(text).replaceAll("");
        for (Map.Entry<String, String> m : macros.entrySet())
            text = text.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace("@macro/" + m.getKey() + "<", m.getValue() + "<");
        // Each <id> tag becomes an id item, and format is removed from framework attribute
        // declarations, since aapt v1 accepts neither.
        text = text.replaceAll("<id name=", "<item type=\"id\" name=").replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
        // "@id/" becomes "@+id/" so aapt creates ids that no values file declares. A dimen whose
        // value ends in "%" is rewritten into the generic item form.
        text = text.replace("\"@id/", "\"@+id/").replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        StringBuilder out = new StringBuilder();
        // Splitting with -1 keeps trailing empty pieces, so the rejoined text keeps the input's
        // line breaks.
        for (String line : text.split("\n", -1)) {
            boolean drop = false;
            // A whole line is dropped when it contains a quoted newer attribute name, so anything
            // else written on that line is lost too.
            for (String a : NEWER_ATTRS) if (line.contains("\"" + a + "\"")) drop = true;
            if (!drop) out.append(line).append('\n');
        }
        // This removes the newline appended after the last piece, so the output ends exactly as
        // the input did.
        return out.substring(0, out.length() - 1);
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Since && binds tighter than ||, the signature and versions checks apply only under
            // META-INF/, while module-info.class is skipped at any path.
            if (e.isDirectory() || n.startsWith("META-INF/") && (n.endsWith(".SF") || n.endsWith(".RSA")
                    || n.endsWith(".DSA") || n.startsWith("META-INF/versions/")) || n.endsWith("module-info.class")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // Files.copy reads the current entry up to its end, and a file already unpacked from
            // another jar is overwritten.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void laySources() throws IOException {
        List<String> excluded = new ArrayList<>();
        // The exclude list path comes from BUILD_EXCLUDED, relative to BASE, or defaults to
        // build/excluded.txt. A "#" anywhere on a line starts a comment.
        for (String l : Files.readAllLines(BASE.resolve(System.getenv().getOrDefault("BUILD_EXCLUDED", "build/excluded.txt")))) {
            l = l.replaceAll("#.*", "").trim();
            if (!l.isEmpty()) excluded.add(l);
        }
        Path src = TARGET.resolve("src");
        // The layout is rebuilt from scratch, so links to deleted or newly excluded files do not
        // linger.
        if (Files.exists(src)) deleteTree(src);
        for (String root : new String[]{"src/main/java", "stubs/main"}) {
            Path r = BASE.resolve(root);
            if (!Files.exists(r)) continue;
            try (var walk = Files.walk(r)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String rel = BASE.relativize(p).toString();
                    // An entry excludes that exact path or everything under it as a folder. For
                    // example, src/main/java/a excludes src/main/java/a/B.java but not
                    // src/main/java/ab/C.java.
                    if (excluded.stream().anyMatch(x -> rel.equals(x) || rel.startsWith(x.endsWith("/") ? x : x + "/"))) continue;
                    // Each root gets its own folder, src_main_java or stubs_main, so the same
                    // relative path under both roots does not collide. The links point at the
                    // originals, so edits show without a rerun, but new files need one.
                    Path link = src.resolve(root.replace('/', '_')).resolve(r.relativize(p));
                    Files.createDirectories(link.getParent());
                    Files.createSymbolicLink(link, p);
                }
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        try (var walk = Files.walk(p)) {
            // In reverse order, a folder's contents sort before the folder itself, so each folder
            // is empty when it is deleted. Files.walk does not follow symbolic links here, so the
            // links are removed and their targets are left alone.
            for (Path q : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }

    static void runAapt(Map<String, Path> libRes) throws Exception {
        Path gen = TARGET.resolve("src/r");
        Files.createDirectories(gen);
        // -m writes R.java into package folders under -J. --auto-add-overlay lets library
        // resources add names the app lacks, and --non-constant-id makes the R fields non-final.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-J", gen.toString(), "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", TARGET.resolve("resources.ap_").toString()));
        if (Files.exists(BASE.resolve("src/main/res"))) { cmd.add("-S"); cmd.add("src/main/res"); }
        for (Path r : libRes.values()) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.exists(BASE.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        // Every library package gets its own R class, plus each package listed in
        // build/r-packages.txt, where only lines starting with "#" are comments. The set removes
        // duplicates, and aapt takes the list joined with ":".
        Set<String> extra = new TreeSet<>(libRes.keySet());
        extra.addAll(Files.readAllLines(BASE.resolve("build/r-packages.txt")).stream()
                .map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).toList());
        cmd.add("--extra-packages");
        cmd.add(String.join(":", extra));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before the properties file is written, with aapt's own
        // output already shown through inheritIO.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The file is written under classes so it ends up on the test classpath, where Robolectric
        // looks it up by this resource path.
        Path config = TARGET.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + BASE.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_assets=" + BASE.resolve("src/main/assets")
                + "\nandroid_resource_apk=" + TARGET.resolve("resources.ap_") + "\n");
    }
}
