#!/usr/bin/env python3
"""Build step for the Android parts that Maven cannot do by itself.

Unpacks every aar named in target/aars.txt, puts its classes on the compile (or test)
classpath, rewrites a copy of its resources into a form Debian's aapt accepts, runs aapt
to make R for the app and every library package plus the resource table, and writes the
test_config.properties through which Robolectric finds them.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("androidx/test/",)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def qualified_too_new(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 31 for q in folder.split('-')[1:])


def copy_res(src, dst):
    for folder in sorted(os.listdir(src)):
        if qualified_too_new(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if name.endswith(".xml"):
                with open(s, encoding="utf-8") as f:
                    text = f.read()
                if folder.startswith("values"):
                    text = fix_values(text)
                elif folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
                with open(d, "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copyfile(s, d)


def extract_jar(jar_bytes_path, dest):
    with zipfile.ZipFile(jar_bytes_path) as jar:
        for info in jar.infolist():
            if info.filename.startswith("META-INF/") or info.is_dir():
                continue
            jar.extract(info, dest)


def main():
    target = os.path.abspath(sys.argv[1])
    base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
    work, gen = os.path.join(target, "aar"), os.path.join(target, "generated-sources", "r")
    with open(os.path.join(target, "aars.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(work, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out + ".tmp")
            os.rename(out + ".tmp", out)
        dest = test_classes if any(t in aar.replace(os.sep, "/") for t in TEST_ONLY) else classes
        stamp = os.path.join(out, ".extracted-" + os.path.basename(dest))
        if not os.path.exists(stamp):
            extract_jar(os.path.join(out, "classes.jar"), dest)
            open(stamp, "w").close()
        if dest == test_classes:
            continue
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(out, "res-fixed")
            if not os.path.isdir(fixed):
                copy_res(res, fixed)
            res_dirs.append(fixed)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "coreirc.ap_")
    cmd = ["aapt", "package", "-f", "-m", "-J", gen, "-M", manifest, "-S", os.path.join(base, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
            "-I", FRAMEWORK, "-F", apk]
    subprocess.run(cmd, check=True)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=co.zalsavik.coreirc\n"
                % (apk, manifest))


if __name__ == "__main__":
    main()
