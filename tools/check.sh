#!/usr/bin/env bash
# Developer aid: compiles the given Java files against the libraries, the R classes and the other sources
# (found through -sourcepath), and prints the errors in the given files. Run tools/fixpoint.py --classpath once first.
root=$(cd "$(dirname "$0")/.." && pwd); fp=$root/001_com/target/fp
[ -f "$fp/compile.cp" ] || { echo "run: python3 tools/fixpoint.py --classpath"; exit 2; }
out=$(mktemp -d); files=(); for f in "$@"; do files+=("$(readlink -f "$f")"); done
lombok=$(tr ':' '\n' < "$fp/compile.cp" | grep lombok | head -1)
javac -J-Xmx4g --release 17 -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -encoding UTF-8 -implicit:none \
  -proc:full -processorpath "$lombok" -d "$out" \
  -cp "$(cat "$fp/compile.cp"):$fp/kotlin:$fp/java" \
  -sourcepath "$root/001_com/src/main/java:$root/002_com/src/main/java:$root/stubs:$root/001_com/target/aapt/gen" \
  "${files[@]}" > "$out/log" 2>&1
rc=$?
python3 - "$out/log" "${files[@]}" <<'PY'
import sys, re
log = open(sys.argv[1]).read().split('\n'); mine = set(sys.argv[2:])
blocks, cur = [], None
for l in log:
    m = re.match(r'^(/[^:]+\.java):\d+: error:', l)
    if m: cur = [m.group(1), [l]]; blocks.append(cur)
    elif cur and not re.match(r'^\d+ errors?$', l): cur[1].append(l)
own = [b for b in blocks if b[0] in mine]; other = len(blocks) - len(own)
for b in own: print('\n'.join(b[1]))
print('%d errors in the given files, %d in other files they pull in%s' % (len(own), other,
      (' (e.g. ' + ', '.join(sorted({b[0].split('/java/')[-1] for b in blocks if b[0] not in mine})[:8]) + ')') if other else ''))
PY
rm -rf "$out"; exit $rc
