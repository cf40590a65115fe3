#!/usr/bin/env python3
"""Writes the kotlinx.android.synthetic view accessors that Gradle's Kotlin Android Extensions
would make, which Maven has no plug-in for.

For each layout X that a compiled Kotlin file imports as kotlinx.android.synthetic.main.X, every
view with an android:id in src/main/res/layout*/X.xml gets a property named by its id, of the
view's class (View where that class is not in the build), on Activity, Dialog, both Fragment classes, LayoutContainer and View (package
kotlinx.android.synthetic.main.X; View for a custom view's own children) and on View (package
kotlinx.android.synthetic.main.X.view).
Usage: synthetic.py <source folder> <res folder> <output folder> [<folder of sources or classes> ...]"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
VIEW_PACKAGE = {"View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"}
RECEIVERS = [
    ("android.app.Activity", "findViewById<{t}>(R.id.{i})!!"),
    ("android.app.Dialog", "findViewById<{t}>(R.id.{i})!!"),
    ("android.support.v4.app.Fragment", "view!!.findViewById<{t}>(R.id.{i})!!"),
    ("android.app.Fragment", "view!!.findViewById<{t}>(R.id.{i})!!"),
    ("kotlinx.android.extensions.LayoutContainer", "containerView!!.findViewById<{t}>(R.id.{i})!!"),
    ("android.view.View", "findViewById<{t}>(R.id.{i})!!"),
]


def view_class(tag, roots):
    if "." in tag:
        path = tag.replace(".", "/")
        known = tag.startswith("android.") and not tag.startswith("android.support.")
        for root in roots:
            known = known or any(os.path.isfile(os.path.join(root, path + end)) for end in (".java", ".kt", ".class"))
        return tag if known else "android.view.View"
    if tag in VIEW_PACKAGE:
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    if tag in ("include", "merge", "fragment", "requestFocus"):
        return "android.view.View"
    return "android.widget." + tag


def ids(path, roots):
    found = {}
    for element in ET.parse(path).iter():
        value = element.get(ANDROID + "id", "")
        if value.startswith("@+id/") or value.startswith("@id/"):
            found.setdefault(value.split("/", 1)[1], view_class(element.tag, roots))
    return found


def main(sources, res, out, *roots):
    roots = (sources,) + roots
    layouts = set()
    for folder, _, files in os.walk(sources):
        for name in files:
            if name.endswith(".kt"):
                with open(os.path.join(folder, name), encoding="utf-8") as f:
                    layouts.update(re.findall(r"^import kotlinx\.android\.synthetic\.main\.(\w+)", f.read(), re.M))
    for layout in sorted(layouts):
        views = {}
        for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
            path = os.path.join(res, folder, layout + ".xml")
            if folder.startswith("layout") and os.path.isfile(path):
                views.update(ids(path, roots))
        if not views:
            continue
        package = "kotlinx.android.synthetic.main." + layout
        lines = [f"package {package}", "", "import com.zaltatro.moe.R", ""]
        for receiver, getter in RECEIVERS:
            for i, t in sorted(views.items()):
                lines.append(f"val {receiver}.{i}: {t} get() = " + getter.format(t=t, i=i))
        write(out, package, lines)
        lines = [f"package {package}.view", "", "import com.zaltatro.moe.R", ""]
        for i, t in sorted(views.items()):
            lines.append(f"val android.view.View.{i}: {t} get() = findViewById<{t}>(R.id.{i})!!")
        write(out, package + ".view", lines)


def write(out, package, lines):
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "Synthetic.kt"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main(*sys.argv[1:])
