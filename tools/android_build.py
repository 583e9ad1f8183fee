#!/usr/bin/env python3
"""Build step for Maven: unpacks the AARs, merges their res/ into a tree that Debian's aapt
(version 1) reads, runs aapt for R and the resource apk, and writes Robolectric's test config.

Usage: android_build.py <basedir>   (Maven's generate-sources phase calls it)
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.join(BASE, "target")
AARS = os.path.join(T, "aar-files")
UNPACKED = os.path.join(T, "aar")
CLASSES = os.path.join(T, "classes")
MERGED = os.path.join(T, "merged-res")
GEN = os.path.join(T, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
for p, u in (("android", ANDROID_NS), ("app", "http://schemas.android.com/apk/res-auto"),
             ("tools", "http://schemas.android.com/tools"),
             ("xliff", "urn:oasis:names:tc:xliff:document:1.2")):
    ET.register_namespace(p, u)
A = "{%s}" % ANDROID_NS


def unpack():
    """Each AAR into target/aar/<name>; its classes (and libs/*.jar) into target/classes."""
    os.makedirs(CLASSES, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(UNPACKED, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for n in z.namelist():
                            if n.endswith(".class") and not n.startswith("META-INF"):
                                z.extract(n, CLASSES)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        libs.append((name, pkg, os.path.join(out, "res")))
    return libs


# Colours of API 31 (system_*) that API 29's framework lacks: a plain stand-in of API 29.
SYSTEM_COLOR = "@android:color/black"


NOT_LANGUAGES = {"land", "port", "night", "large", "small", "ldrtl", "ldltr", "watch", "car", "desk",
                 "television", "notnight", "round", "xlarge", "normal", "long", "notlong", "anydpi"}


def is_translation(folder):
    """Translations are left out: the app runs in its default language here."""
    q = folder.split("-")[1:]
    return bool(q) and (q[0].startswith("b+") or (re.fullmatch(r"[a-z]{2,3}", q[0]) and q[0] not in NOT_LANGUAGES))


def fix_text(text, macros):
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r"@android:color/system_[A-Za-z0-9_]+", SYSTEM_COLOR, text)
    return text


def merge(libs):
    if os.path.isdir(MERGED):
        shutil.rmtree(MERGED)
    macros, seen_attrs = {}, set()
    for name, pkg, res in libs:
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
    for _ in range(3):  # macros that name macros
        macros = {k: re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), v)
                  for k, v in macros.items()}
    lstar_needed = False
    for name, pkg, res in libs:
        if not os.path.isdir(res):
            continue
        for d in sorted(os.listdir(res)):
            if is_translation(d):
                continue
            src = os.path.join(res, d)
            dst = os.path.join(MERGED, d)
            os.makedirs(dst, exist_ok=True)
            for f in sorted(os.listdir(src)):
                path = os.path.join(src, f)
                if not f.endswith(".xml"):
                    shutil.copy(path, os.path.join(dst, f))
                    continue
                text = fix_text(open(path, encoding="utf-8").read(), macros)
                if d.startswith("values"):
                    text, lstar = fix_values(text, seen_attrs, d)
                    lstar_needed |= lstar
                    f = f[:-4] + "_" + re.sub(r"[^A-Za-z0-9_]", "_", name) + ".xml"
                else:
                    text = text.replace('"@id/', '"@+id/')
                    if d.startswith("color"):
                        text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                open(os.path.join(dst, f), "w", encoding="utf-8").write(text)
    if lstar_needed:
        os.makedirs(os.path.join(MERGED, "values"), exist_ok=True)
        open(os.path.join(MERGED, "values", "zz_lstar.xml"), "w").write(
            '<?xml version="1.0" encoding="utf-8"?>\n<resources><attr name="android_lStar" format="float"/></resources>\n')


def fix_values(text, seen_attrs, folder):
    root = ET.fromstring(text.encode("utf-8"))
    lstar = False
    for el in list(root):
        tag = el.tag
        key = (folder, el.get("type") or tag, el.get("name"))
        if tag not in ("attr", "declare-styleable") and key in seen_attrs:
            root.remove(el)  # a value that an earlier library's values already carry
            continue
        seen_attrs.add(key)
        if tag == "macro":
            root.remove(el)
        elif tag == "id":
            el.tag = "item"
            el.set("type", "id")
            el.text = None
        elif tag == "attr":
            n = el.get("name")
            if n in seen_attrs:
                root.remove(el)
            else:
                seen_attrs.add(n)
        elif tag == "dimen" and (el.text or "").strip().endswith("%"):
            el.tag = "item"
            el.set("type", "dimen")
            el.set("format", "fraction")
        elif tag == "style":
            for item in list(el):
                if item.get("name") in ("android:lStar", "lStar"):
                    el.remove(item)
        elif tag == "declare-styleable":
            names = set()
            for a in list(el):
                n = a.get("name") or ""
                if n == "android:lStar":
                    a.set("name", "android_lStar")
                    n = "android_lStar"
                    lstar = True
                if n in names:
                    el.remove(a)
                    continue
                names.add(n)
                if n.startswith("android:") or n == "android_lStar":
                    for k in ("format",):
                        if k in a.attrib:
                            del a.attrib[k]
                    if n == "android_lStar":
                        for c in list(a):
                            a.remove(c)
    out = ET.tostring(root, encoding="unicode")
    return '<?xml version="1.0" encoding="utf-8"?>\n' + out, lstar


def aapt(libs):
    if os.path.isdir(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    pkgs = sorted({p for _, p, _ in libs})
    cmd = ["aapt", "package", "-f", "-m", "-J", GEN, "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src/main/res"), "-S", MERGED, "--auto-add-overlay",
           "-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"),
           "--extra-packages", ":".join(p for p in pkgs if p != "com.garmera.creative")]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)


def test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_custom_package=com.garmera.creative\n")


if __name__ == "__main__":
    libs = unpack()
    merge(libs)
    aapt(libs)
    test_config()
