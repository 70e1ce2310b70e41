#!/usr/bin/env bash
# Developer aid: compiles every Java file of the tree (those left out too) against the libraries, the R classes and the
# Kotlin classes of `tools/fixpoint.py --kotlin-all` (or else of the last fixpoint run), and prints the errors of the given files: what each still lacks
# itself. tools/fixpoint.py then tells what the build takes in.
root=$(cd "$(dirname "$0")/.." && pwd); fp=$root/001_com/target/fp
[ -f "$fp/compile.cp" ] || { echo "run: python3 tools/fixpoint.py --classpath"; exit 2; }
out=$(mktemp -d)
python3 - "$root" "$out/args" "$@" <<'PY'
import os, sys
root, argf, given = sys.argv[1], sys.argv[2], [os.path.realpath(f) for f in sys.argv[3:]]
files = set(given)
for r in ['001_com/src/main/java', '002_com/src/main/java', 'stubs', '001_com/target/aapt/gen']:
    for d, _, fs in os.walk(os.path.join(root, r)):
        files |= {os.path.join(d, f) for f in fs if f.endswith('.java')}
open(argf, 'w').write('\n'.join(sorted(files)) + '\n')
PY
lombok=$(tr ':' '\n' < "$fp/compile.cp" | grep lombok | head -1)
javac -J-Xmx6g --release 17 -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -encoding UTF-8 \
  -proc:full -processorpath "$lombok" -d "$out/classes" -cp "$(cat "$fp/compile.cp"):$fp/kotlin-all:$fp/kotlin" "@$out/args" > "$out/log" 2>&1
rc=$?
python3 - "$out/log" "$@" <<'PY'
import sys, re, os
log = open(sys.argv[1]).read().split('\n'); mine = {os.path.realpath(f) for f in sys.argv[2:]}
blocks, cur = [], None
for l in log:
    m = re.match(r'^(/[^:]+\.java):\d+: error:', l)
    if m: cur = [os.path.realpath(m.group(1)), [l]]; blocks.append(cur)
    elif cur and not re.match(r'^\d+ errors?$', l): cur[1].append(l)
own = [b for b in blocks if b[0] in mine]
for b in own: print('\n'.join(b[1]))
others = sorted({b[0].split('/java/')[-1] for b in blocks if b[0] not in mine})
print('%d errors in the given files; %d other files with errors%s' % (len(own), len(others), (': ' + ', '.join(others[:10])) if others else ''))
PY
rm -rf "$out"; exit $rc
