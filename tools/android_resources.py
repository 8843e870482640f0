#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars,
puts their classes on the class path, and has Debian's aapt compile the app's resources with
theirs into target/resources.ap_ and the R classes into target/generated-sources/r. Also writes
the file that tells Robolectric where the manifest and the compiled resources are."""
import glob, os, re, shutil, subprocess, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# The first commit ships its own androidx.cardview R class, so aapt must not write a second one.
OWN_R = {"androidx.cardview"}


def unpack(aar_dir, classes_dir):
    os.makedirs(classes_dir, exist_ok=True)
    found = []
    for aar in sorted(glob.glob(os.path.join(T, aar_dir, "*.aar"))):
        out = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
        found.append(out)
    return found


def main():
    aars = unpack("aars", os.path.join(T, "classes"))
    unpack("test-aars", os.path.join(T, "test-classes"))
    res, packages = [], []
    for out in aars:
        if os.path.isdir(os.path.join(out, "res")):
            res += ["-S", os.path.join(out, "res")]
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            if package not in OWN_R:
                packages.append(package)
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", *res,
                    "--extra-packages", ":".join(packages), "-I", FRAMEWORK,
                    "-J", gen, "-F", os.path.join(T, "resources.ap_")], check=True)
    tools = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    os.makedirs(os.path.join(T, "tmp"), exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(T, "resources.ap_")))
        f.write("android_custom_package=com.zenlevio.surgery.instruments\n")


if __name__ == "__main__":
    main()
