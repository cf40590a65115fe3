#!/usr/bin/env bash
# For developers: compiles what the build compiles now plus the named files (new ones, or ones
# that left-out.txt names), in a build folder of its own (/tmp/check-NAME), and prints the errors.
# Files that git does not track yet and that are not named stay out, so that work in progress
# elsewhere in the tree does not get in the way.
# Usage: build/check.sh NAME [path ...]      (paths from the project's root; folders are walked)
set -uo pipefail
cd "$(dirname "$0")/.."
name=$1; shift
dir=/tmp/check-$name
mkdir -p "$dir"
all=$(find src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null | sort)
tracked=$(git ls-files src/main/java stubs | sort)
named=$(for p in "$@"; do if [ -d "$p" ]; then find "$p" -type f \( -name '*.java' -o -name '*.kt' \); else echo "$p"; fi; done | sed 's|^\./||' | sort -u)
included=$( { comm -23 <(echo "$tracked") <(grep -v '^#' left-out.txt | sort); echo "$named"; } | sed '/^$/d' | sort -u)
comm -23 <(echo "$all") <(echo "$included") > "$dir.left-out"
mvn -B -q ${MVN_OPTS:-} -Dbuild.dir="$dir" -Dleft.out="$dir.left-out" compile > "$dir.log" 2>&1
rc=$?
grep -E '^\[ERROR\] (file:|/)|^e: |error:' "$dir.log" | sed "s|$dir/app-src/|src/main/java/|; s|$dir/app-stubs/|stubs/|; s|file://||" | sort -u
[ $rc -eq 0 ] && echo "check: compiled" || echo "check: failed (log: $dir.log)"
exit $rc
