// Build helper run by pom.xml (maven-antrun-plugin): Maven puts no AAR on a class path and has no
// aapt step, so this unpacks the AARs, links the Android resources with Debian's aapt and prepares
// what Robolectric reads. Usage:
//   java tools/AndroidBuild.java main <basedir> <aar files...>
//   java tools/AndroidBuild.java test <basedir> <aar files...>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All steps share the static base and target paths that main sets from the second argument. The
 * test mode depends on an earlier main run, because it reads target/aapt-command.txt, which
 * linkResources writes.
 */
public class AndroidBuild {
    /**
     * The framework resource package handed to aapt with -I, so the app and library resources can
     * refer to platform resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * The app's own package: it is dropped from the library packages so no R class is generated
     * beside the checked-in R.java, and it is given to Robolectric as the custom package.
     */
    static final String APP_PACKAGE = "com.dalroza.zenora";
    static Path base, target;

    /**
     * args[0] chooses the mode, args[1] is the base directory, and every later argument may hold
     * several AAR paths joined by the path separator (for example "a.aar:b.aar" on Unix gives
     * two). Sorting fixes the unpack order, and that order decides which copy of a duplicated
     * class ends up in the class directory.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[1]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> aars = Arrays.stream(args).skip(2).flatMap(a -> Arrays.stream(a.split(File.pathSeparator)))
                .filter(s -> !s.isBlank()).map(Paths::get).sorted().collect(Collectors.toList());
        // Any first argument other than "main" runs the test mode.
        if (args[0].equals("main")) main(aars); else test(aars);
    }

    static void main(List<Path> aars) throws Exception {
        copySources();
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aars");
        // Clearing the unpack directory first keeps files from an AAR no longer on the list out of
        // the link.
        deleteTree(unpacked);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> packages = new TreeMap<>();
        for (Path aar : aars) {
            // Each AAR unpacks into a directory named after its file stem, so two AARs with the
            // same file name would share one directory.
            Path dir = unpacked.resolve(stem(aar));
            unzip(aar, dir);
            unpackClasses(dir, classes);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // Only an AAR whose manifest has a package attribute and that ships an R.txt gets an R
            // class generated later; a package seen twice keeps the R.txt of the later AAR in
            // sorted order.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find() && Files.exists(dir.resolve("R.txt"))) packages.put(m.group(1), dir.resolve("R.txt"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewrite touches only the unpacked copy, and it has to happen before
                // linkResources hands these directories to aapt.
                fixIds(res);
                resDirs.add(res);
            }
        }
        // Without this removal a second R class for the app would be written into
        // generated-sources/r.
        packages.remove(APP_PACKAGE);
        linkResources(resDirs, packages);
    }

    /** Copies src/main/java less the files of build-excludes.txt, the sources the build compiles. */
    static void copySources() throws IOException {
        Path src = base.resolve("src/main/java");
        Path out = target.resolve("generated-sources/app");
        deleteTree(out);
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("build-excludes.txt"))) {
            // Text after '#' is a comment, and blank lines are ignored.
            String s = line.replaceAll("#.*", "").trim();
            if (!s.isEmpty()) excluded.add(s);
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(src)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            // Forward slashes make the relative path comparable with the entries in
            // build-excludes.txt on any platform.
            String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
            // Each matched entry is removed, so whatever is left after the walk names a file that
            // does not exist, and the build fails.
            if (excluded.remove(rel)) continue;
            Path dest = out.resolve(rel);
            Files.createDirectories(dest.getParent());
            Files.copy(f, dest);
        }
        if (!excluded.isEmpty()) throw new IllegalStateException("build-excludes.txt names missing files: " + excluded);
    }

    /**
     * The steps run in order: pin the app's resource ids, build the extra framework apk, link
     * everything with aapt, check the linked ids against R.java, then write one R class per
     * library from the linked symbols.
     */
    static void linkResources(List<Path> libraryRes, Map<String, Path> packages) throws Exception {
        Map<String, Map<String, Integer>> ids = readRJava(base.resolve("src/main/java/com/dalroza/zenora/R.java"));
        // The app's resources, with a public.xml that fixes each one at the id R.java gives it.
        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        Map<String, Set<String>> defined = definedResources(appRes);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> type : defined.entrySet()) {
            for (String name : type.getValue()) {
                // R field names use underscores where resource names use dots, so "Theme.App" is
                // looked up as Theme_App; a resource without a field stops the build.
                Integer id = ids.getOrDefault(type.getKey(), Map.of()).get(rField(name));
                if (id == null) throw new IllegalStateException("R.java lacks " + type.getKey() + "." + name);
                // The id is written as eight hex digits, for example 2131034112 becomes
                // 0x7f050000.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), name, id));
            }
        }
        pub.append("</resources>\n");
        Files.createDirectories(appRes.resolve("values"));
        // definedResources skips public.xml, so this generated file is never counted as a resource
        // of its own.
        Files.writeString(appRes.resolve("values/public.xml"), pub);

        Path extras = target.resolve("framework-extras.apk");
        run("aapt", "package", "-f", "-x", "-M", base.resolve("tools/framework-extras/AndroidManifest.xml").toString(),
                "-S", base.resolve("tools/framework-extras/res").toString(), "-F", extras.toString());

        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("symbols");
        deleteTree(rDir);
        deleteTree(symbols);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // The full command is kept so that the test mode can re-run the same link with another
        // manifest and output file.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-I", extras.toString(),
                "-J", symbols.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", appRes.toString()));
        // Every library res directory becomes one more -S after the app's directory, in the sorted
        // order of the AARs.
        for (Path res : libraryRes) { cmd.add("-S"); cmd.add(res.toString()); }
        run(cmd.toArray(new String[0]));
        // The command is saved only after aapt has succeeded, because run throws on a non-zero
        // exit.
        Files.write(target.resolve("aapt-command.txt"), cmd);

        // The app's R class stays the checked-in R.java: the linked ids must agree with it.
        Map<String, String> linked = readSymbols(symbols.resolve("R.txt"));
        List<String> differences = new ArrayList<>();
        defined.forEach((type, names) -> names.forEach(name -> {
            // ids.get(type) cannot be null here, since the public.xml loop above already failed on
            // any resource missing from R.java.
            int want = ids.get(type).get(rField(name));
            String got = linked.get("int " + type + " " + rField(name));
            // Integer.decode reads the hex values from R.txt, such as "0x7f050000", so they
            // compare with the decimal or hex ids taken from R.java.
            if (got == null || Integer.decode(got) != want) differences.add(type + "." + name + " R.java=" + want + " aapt=" + got);
        }));
        if (!differences.isEmpty()) throw new IllegalStateException("resource ids differ from R.java: " + differences);

        // Each library gets the R class of the symbols in its R.txt, with the linked values.
        for (Map.Entry<String, Path> library : packages.entrySet()) {
            Map<String, List<String>> byType = new TreeMap<>();
            for (String line : Files.readAllLines(library.getValue())) {
                // A line such as "int string app_name 0x7f0a0001" splits into type "int", resource
                // type "string", name and value; the limit of 4 keeps an int[] value like "{ 0x1,
                // 0x2 }" whole in the last part.
                String[] parts = line.split(" ", 4);
                if (parts.length < 3) continue;
                // The value comes from the app's link, not from the library's own R.txt, so
                // library code sees the ids aapt actually assigned.
                String value = linked.get(parts[0] + " " + parts[1] + " " + parts[2]);
                if (value == null) throw new IllegalStateException(library.getKey() + " R.txt: no linked value for " + line);
                String javaType = parts[0].equals("int[]") ? "int[]" : "int";
                // An int[] value already comes with braces, so prefixing "new int[] " gives a
                // valid array initialiser.
                String init = javaType.equals("int[]") ? "new int[] " + value : value;
                byType.computeIfAbsent(parts[1], k -> new ArrayList<>()).add("    public static " + javaType + " " + parts[2] + " = " + init + ";");
            }
            StringBuilder java = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            byType.forEach((type, fields) -> {
                java.append("  public static final class ").append(type).append(" {\n");
                fields.forEach(f -> java.append("  ").append(f).append("\n"));
                java.append("  }\n");
            });
            java.append("}\n");
            // The package name becomes the directory path, so a package like androidx.core ends up
            // in androidx/core/R.java.
            Path out = rDir.resolve(library.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java);
        }
    }

    /** "int type name" / "int[] styleable name" -> value, from aapt's R.txt. */
    static Map<String, String> readSymbols(Path file) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.split(" ", 4);
            // Lines with fewer than four parts are skipped, and the key matches the one
            // linkResources builds from a library R.txt line.
            if (parts.length == 4) out.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        return out;
    }

    /**
     * Test AARs only contribute classes to test-classes; their resources are not linked.
     */
    static void test(List<Path> aars) throws Exception {
        Path testClasses = target.resolve("test-classes");
        Path unpacked = target.resolve("test-aars");
        deleteTree(unpacked);
        for (Path aar : aars) {
            Path dir = unpacked.resolve(stem(aar));
            unzip(aar, dir);
            unpackClasses(dir, testClasses);
        }
        // Compose's test rule starts androidx.activity.ComponentActivity, which ui-test-manifest would
        // declare; Robolectric reads the activities from the resource apk, so the tests get one linked
        // with that manifest.
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        manifest = manifest.replace("</application>",
                "    <activity android:name=\"androidx.activity.ComponentActivity\" android:exported=\"false\" />\n    </application>");
        Path testManifest = target.resolve("test-manifest/AndroidManifest.xml");
        Files.createDirectories(testManifest.getParent());
        Files.writeString(testManifest, manifest);
        List<String> cmd = new ArrayList<>(Files.readAllLines(target.resolve("aapt-command.txt")));
        // Only the manifest and output apk values are swapped; the first "-M" and "-F" are the
        // ones main wrote.
        cmd.set(cmd.indexOf("-M") + 1, testManifest.toString());
        cmd.set(cmd.indexOf("-F") + 1, target.resolve("test-resources.ap_").toString());
        // remove(Object) drops the "-m" flag, and the loop below clears each of the two options
        // along with the value that follows it, so the test link writes no symbols or R sources
        // over those of main.
        cmd.remove("-m");
        for (String option : List.of("-J", "--output-text-symbols")) cmd.subList(cmd.indexOf(option), cmd.indexOf(option) + 2).clear();
        run(cmd.toArray(new String[0]));
        Path assets = base.resolve("src/main/assets");
        Properties config = new Properties();
        config.setProperty("android_resource_apk", target.resolve("test-resources.ap_").toString());
        config.setProperty("android_merged_manifest", testManifest.toString());
        config.setProperty("android_merged_assets", assets.toString());
        config.setProperty("android_custom_package", APP_PACKAGE);
        // Robolectric reads these four properties from this class-path resource to find the
        // resource apk, manifest, assets and package.
        Path props = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        try (Writer w = Files.newBufferedWriter(props)) { config.store(w, null); }
    }

    /**
     * For example "core-1.2.aar" becomes "core-1.2"; a name without .aar is returned unchanged.
     */
    static String stem(Path aar) { return aar.getFileName().toString().replaceAll("\\.aar$", ""); }

    static String rField(String name) { return name.replace('.', '_'); }

    /** type -> field -> id, from an R.java. */
    static Map<String, Map<String, Integer>> readRJava(Path file) throws IOException {
        Map<String, Map<String, Integer>> out = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (String line : Files.readAllLines(file)) {
            Matcher c = cls.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            if (f.find() && type != null) out.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
        }
        return out;
    }

    /** type -> names of the resources that a res directory defines (files and values entries). */
    static Map<String, Set<String>> definedResources(Path res) throws IOException {
        Map<String, Set<String>> out = new TreeMap<>();
        // string-array comes before string in the alternation, so "<string-array" is read as an
        // array and never as a string.
        Pattern entry = Pattern.compile("<(string-array|integer-array|string|plurals|color|style|dimen|bool|integer|array|attr|item)\\b([^>]*)>");
        Pattern name = Pattern.compile("name=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("type=\"([^\"]+)\"");
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.sorted().collect(Collectors.toList())) {
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.sorted().collect(Collectors.toList())) {
                        String file = f.getFileName().toString();
                        if (!type.equals("values")) {
                            // A file outside values is named by the part before its first dot, so
                            // "ic_logo.9.png" gives ic_logo.
                            out.computeIfAbsent(type, k -> new TreeSet<>()).add(file.substring(0, file.indexOf('.')));
                            continue;
                        }
                        if (file.equals("public.xml")) continue;
                        Matcher m = entry.matcher(Files.readString(f));
                        while (m.find()) {
                            Matcher n = name.matcher(m.group(2));
                            if (!n.find()) continue;
                            String t = m.group(1);
                            // An item counts only when it has a type attribute, so the items
                            // inside a style, which have none, are skipped.
                            if (t.equals("item")) {
                                Matcher ta = typeAttr.matcher(m.group(2));
                                if (!ta.find()) continue;
                                t = ta.group(1);
                            }
                            // string-array and integer-array fold into the single array type used
                            // by R.
                            if (t.endsWith("-array")) t = "array";
                            out.computeIfAbsent(t, k -> new TreeSet<>()).add(n.group(1));
                        }
                    }
                }
            }
        }
        return out;
    }

    /** aapt v1 reads no aapt2-style <id name="x"/>: write them as <item type="id" name="x"/>. */
    static void fixIds(Path res) throws IOException {
        try (Stream<Path> walk = Files.walk(res)) {
            // Only XML files directly inside a values directory, including qualified ones like
            // values-v21, are rewritten.
            for (Path f : walk.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                    .collect(Collectors.toList())) {
                String s = Files.readString(f);
                String fixed = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(s)) Files.writeString(f, fixed);
            }
        }
    }

    /** Puts the classes of an unpacked AAR (classes.jar and libs/*.jar) into a class directory. */
    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> l = Files.list(libs)) { l.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // Directories, module-info.class and signature or manifest files are skipped,
                    // since jar signatures would not match the merged class directory.
                    if (e.isDirectory() || e.getName().equals("module-info.class") || e.getName().matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
                    Path dest = classes.resolve(e.getName()).normalize();
                    Files.createDirectories(dest.getParent());
                    // Service registration files are appended instead of replaced, so providers
                    // listed by several jars all stay registered; every other duplicate entry is
                    // overwritten by the later jar.
                    if (e.getName().startsWith("META-INF/services/") && Files.exists(dest)) {
                        Files.write(dest, in.readAllBytes(), StandardOpenOption.APPEND);
                    } else {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries are resolved against the target directory and normalised, and directory
                // entries only create folders.
                Path dest = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source directory copies nothing instead of failing.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : walk.collect(Collectors.toList())) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest); else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order visits children before their parent, so every directory is already
            // empty when it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so aapt cannot block on a full
        // pipe. A failure reports at most 200 characters of the command, followed by its complete
        // output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String line = String.join(" ", cmd);
        if (p.waitFor() != 0) throw new IllegalStateException(line.substring(0, Math.min(200, line.length())) + " failed:\n" + out);
    }
}
