#!/usr/bin/env bash
# Developer aid: compiles every Kotlin file of the tree with kotlinc (seeing all Java sources and the R classes) and
# prints the errors of the given .kt files (no argument: a count per file).
root=$(cd "$(dirname "$0")/.." && pwd); fp=$root/001_com/target/fp
kcp=$(cat "$fp/kotlinc.cp"); plug() { tr ':' '\n' <<<"$kcp" | grep "/$1/"; }
out=$(mktemp -d)
java -Xmx6g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 -d "$out/c" \
  -cp "$(cat "$fp/compile.cp")" -Xplugin="$(plug kotlin-compose-compiler-plugin-embeddable)" \
  -Xplugin="$(plug kotlin-serialization-compiler-plugin-embeddable)" -Xplugin="$(plug kotlin-lombok-compiler-plugin-embeddable)" \
  "$root/001_com/src/main/java" "$root/002_com/src/main/java" "$root/stubs" "$root/001_com/target/aapt/gen" > "$out/log" 2>&1
if [ $# -eq 0 ]; then grep -E '\.kt:[0-9]+:[0-9]+: error' "$out/log" | cut -d: -f1 | sort | uniq -c
else for f in "$@"; do r=$(realpath --relative-to="$PWD" "$f"); a=$(realpath "$f"); grep -A2 -E "^($r|$a|${a#$root/}):[0-9]+:[0-9]+: error" "$out/log"; done; fi
rm -rf "$out"
