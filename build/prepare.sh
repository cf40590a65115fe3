#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin, generate-sources) with the build folder as $1 and the list of
# left-out sources as $2.
# 1. Each AAR that maven-dependency-plugin copied to aars/ (test-aars/) has its classes.jar and
#    libs/*.jar unpacked into classes/ (test-classes/); its res/ and package go to aapt.
# 2. The sources: src/main/java and stubs/ less the files named in left-out.txt, copied to app-src/
#    and app-stubs/.
# 3. One aapt run makes R.java for the app's package and every other R package that the sources
#    use, and the resources apk that Robolectric loads (resources.ap_), with src/main/assets.
# 4. build/synthetic.py writes the kotlinx.android.synthetic view accessors.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
LEFT_OUT=$(realpath "${2:-left-out.txt}")
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# R packages besides the manifest's one: the app's own ones, then those of the AARs.
EXTRA_PACKAGES=(com.zaltatro.framework com.zaltatro.shortvideo com.zaltatro.shortvideoapp
    com.zaltatro.svmontage com.zaltatro.res com.zaltatro.app com.zaltatro.cx.common.push.res
    com.zaltatro.cx.common.res.push com.zaltatro.qq_module com.jalratia.wsing.base
    com.jalratia.wsing.template.list com.vivo.push)

mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x"
RES_DIRS=(-S src/main/res)
# Gradle numbers a library's styleable attributes in name order, and code reads some of them by
# index; aapt numbers them in the order that they are declared, so the AARs' are put in name order.
sort_styleables() { # $1 res folder
    python3 - "$1" <<'PY'
import glob, re, sys
ATTR = re.compile(r'\s*<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', re.S)
def sort_block(m):
    body = re.sub(r'<!--.*?-->|<eat-comment\s*/>', '', m.group(2), flags=re.S)
    attrs = [(a.group(1), a.group(0).strip()) for a in ATTR.finditer(body)]
    if not attrs or ATTR.sub('', body).strip():
        return m.group(0)
    return m.group(1) + ''.join('\n        ' + a for _, a in sorted(attrs)) + '\n    ' + m.group(3)
for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', sort_block, text, flags=re.S)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
PY
}
unpack() { # $1 aar, $2 classes folder
    local aar=$1 out=$2 name d
    name=$(basename "$aar" .aar)
    d="$T/aar-x/$name"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        [ -d "$d/res" ] && sort_styleables "$d/res"
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 'module-info.class' || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_DIRS+=(-S "$d/res")
        EXTRA_PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$T"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# The sources that compile: all but those in left-out.txt (a path from the project's root a line).
copy_sources() { # $1 source folder, $2 copy
    rm -rf "$2"; mkdir -p "$2"
    [ -d "$1" ] || return 0
    find "$1" -type f \( -name '*.java' -o -name '*.kt' \) | sort \
        | { grep -vxF -f <(grep -v '^#' "$LEFT_OUT" | sed '/^[[:space:]]*$/d') || true; } \
        | sed "s|^$1/||" | tar -cf - -C "$1" -T - | tar -xpf - -C "$2"
}
copy_sources src/main/java "$T/app-src"
copy_sources stubs "$T/app-stubs"

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES_DIRS[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${EXTRA_PACKAGES[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

rm -rf "$T/generated-sources/synthetic"
python3 build/synthetic.py "$T/app-src" src/main/res "$T/generated-sources/synthetic" "$T/app-stubs" "$T/classes"
