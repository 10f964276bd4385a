// Build helper, run by Maven in generate-sources (JDK only): unpacks the AAR dependencies (Maven puts
// none on a class path), links the app's and the AARs' resources with Debian's aapt into R classes
// and a resource package for Robolectric, and makes the backend stand-in's self-signed certificate.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    static final String[] HOSTS = {"shop.example", "shop.carrier.example", "shop.carsvc.example", "orders.example",
            "api.example", "img.example", "img.uploads.example", "img.carsvc.example", "localhost"};

    public static void main(String[] args) throws Exception {
        // Each argument is key=value, split at its first '=', so a value may itself contain '='; a
        // later duplicate key replaces the earlier value.
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path out = Paths.get(a.get("out"));
        List<String> main = split(a.get("aars"));
        List<String> res = new ArrayList<>(List.of("-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        int i = 0;
        // merge lists main AARs first and drops test AARs already listed there, so each AAR is
        // unpacked once; the counter prefix keeps two AARs with the same file name apart, for
        // example 0-x.aar and 1-x.aar.
        for (String aar : merge(main, split(a.get("testAars")))) {
            Path dir = out.resolve("aar/" + (i++) + "-" + Paths.get(aar).getFileName());
            unzip(Paths.get(aar), dir, null);
            // Classes from main AARs go to the main class output, and classes from test-only AARs
            // go to the test output.
            Path classes = Paths.get(a.get(main.contains(aar) ? "classes" : "testClasses"));
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) try (var s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
            // Only .class entries are copied, and classes.jar is skipped when the AAR has none.
            for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes, ".class");
            Path r = dir.resolve("R.txt");
            // A main AAR whose R.txt is non-empty adds its manifest package to --extra-packages,
            // so aapt also writes an R class in that package.
            if (main.contains(aar) && Files.exists(r) && Files.size(r) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
            Path aarRes = dir.resolve("res");
            // Only non-empty res directories of main AARs are added, each after the app's own
            // src/main/res.
            if (main.contains(aar) && Files.isDirectory(aarRes)) try (var s = Files.list(aarRes)) {
                if (s.findAny().isPresent()) res.addAll(List.of("-S", aarRes.toString()));
            }
        }
        Files.createDirectories(out.resolve("gen"));
        // -m writes R sources into package directories under -J, and --auto-add-overlay lets a
        // later -S directory add resources the earlier ones lack.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", out.resolve("gen").toString(), "-F", out.resolve("resources.ap_").toString()));
        aapt.addAll(res);
        if (!packages.isEmpty()) aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        run(aapt);
        certificate(Paths.get(a.get("backend")));
    }

    /** The backend's key (server.p12) and a trust store holding its certificate (trust.p12). */
    static void certificate(Path dir) throws Exception {
        // An existing trust store means the key was made before, so it is kept across builds
        // instead of being regenerated.
        if (Files.exists(dir.resolve("trust.p12"))) return;
        Files.createDirectories(dir);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // The names are joined to "SAN=dns:shop.example,dns:shop.carrier.example,…", one dns entry
        // per host.
        String san = "SAN=dns:" + String.join(",dns:", HOSTS);
        String server = dir.resolve("server.p12").toString(), cert = dir.resolve("server.crt").toString();
        run(List.of(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend", "-ext", san, "-keystore", server, "-storetype", "PKCS12", "-storepass", "changeit"));
        // The certificate is exported from the key store and then imported into a separate store
        // as a trusted entry.
        run(List.of(keytool, "-exportcert", "-alias", "backend", "-keystore", server, "-storepass", "changeit", "-file", cert));
        run(List.of(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert,
                "-keystore", dir.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
    }

    static List<String> split(String paths) {
        List<String> list = new ArrayList<>();
        // A null list gives an empty result, and empty or blank entries between separators are
        // dropped.
        if (paths != null) for (String p : paths.split(File.pathSeparator)) if (!p.isBlank()) list.add(p);
        return list;
    }

    static List<String> merge(List<String> first, List<String> second) {
        LinkedHashSet<String> all = new LinkedHashSet<>(first);
        all.addAll(second);
        return new ArrayList<>(all);
    }

    static void unzip(Path zip, Path to, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalizing and then checking startsWith skips any entry whose name would
                // resolve outside the target directory, such as "../x".
                Path target = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !target.startsWith(to) || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Files.createDirectories(target.getParent());
                // Files already present are overwritten, so if two jars hold the same class, the
                // one unpacked later wins.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // Output goes straight to the build's console, and any non-zero exit stops the build with
        // the failing command line.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
