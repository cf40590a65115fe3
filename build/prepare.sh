#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin, generate-sources) with the build folder as $1 and the list of
# left-out sources as $2.
# 1. Each AAR that maven-dependency-plugin copied to aars/ (test-aars/) has its classes.jar and
#    libs/*.jar unpacked into classes/ (test-classes/); its res/ and package go to aapt.
# 2. The sources: src/main/java and stubs/ less the files named in left-out.txt, copied to app-src/
#    and app-stubs/.
# 3. One aapt run makes R.java for the app's package and every other R package that the sources
#    use, and the resources apk that Robolectric loads (resources.ap_).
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
unpack() { # $1 aar, $2 classes folder
    local aar=$1 out=$2 name d
    name=$(basename "$aar" .aar)
    d="$T/aar-x/$name"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 'module-info.class' || [ $? -eq 11 ]; }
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
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES_DIRS[@]}" \
    --extra-packages "$(IFS=:; echo "${EXTRA_PACKAGES[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

python3 build/synthetic.py "$T/app-src" src/main/res "$T/generated-sources/synthetic"
