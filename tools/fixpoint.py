#!/usr/bin/env python3
"""Recomputes build/excluded.txt: the files of 001_com, 002_com and stubs/ that don't compile yet.
build/twins.txt lists the classes that stand twice (another version of a class the program builds): always left out.

Starts from every source file, compiles Kotlin (kotlinc, seeing the Java sources) and Java (javac, lombok) the way the
Maven build does, drops each file with an error, and repeats until both compile clean. Needs the class path files
written by `tools/fixpoint.py --classpath` (after `mvn install -pl libs/androidx,libs/androidx-test -am`).
"""
import os, re, subprocess, sys, shutil
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FP = os.path.join(ROOT, '001_com/target/fp')
ROOTS = ['001_com/src/main/java', '002_com/src/main/java', 'stubs']
KOTLIN = '2.4.21'
M2 = os.path.expanduser('~/.m2/repository')


def run(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def classpath():
    os.makedirs(FP, exist_ok=True)
    run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + FP + '/all.cp'], cwd=ROOT + '/001_com')
    cp = [p for p in open(FP + '/all.cp').read().strip().split(':')]
    keep = []
    for p in cp:
        n = os.path.basename(p)
        if n.startswith('junit-4.13'):
            break
        if not n.endswith('.aar'):
            keep.append(p)
    open(FP + '/compile.cp', 'w').write(':'.join(keep))
    kc = ROOT + '/001_com/target/fp/kc'
    os.makedirs(kc, exist_ok=True)
    open(kc + '/pom.xml', 'w').write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
        '<artifactId>kc</artifactId><version>1</version><dependencies>' + ''.join(
            '<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>%s</artifactId><version>%s</version></dependency>'
            % (a, KOTLIN) for a in ['kotlin-compiler-embeddable', 'kotlin-compose-compiler-plugin-embeddable',
                                    'kotlin-serialization-compiler-plugin-embeddable',
                                    'kotlin-lombok-compiler-plugin-embeddable']) + '</dependencies></project>')
    run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + FP + '/kotlinc.cp'], cwd=kc)


def sources():
    files = []
    for r in ROOTS:
        for d, _, fs in os.walk(os.path.join(ROOT, r)):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    files.append(os.path.relpath(os.path.join(d, f), ROOT))
    return sorted(files)


def err_files(text, pattern):
    out = set()
    for m in re.finditer(pattern, text, re.M):
        p = os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)
        out.add(p)
    return out


def kotlinc(kt, java, gen, cp, out=FP + '/kotlin'):
    shutil.rmtree(out, ignore_errors=True)
    kcp = open(FP + '/kotlinc.cp').read().strip()
    plug = lambda a: [x for x in kcp.split(':') if '/' + a + '/' in x][0]
    args = ['java', '-Xmx6g', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn', '-no-stdlib',
            '-no-reflect', '-jvm-target', '17', '-d', out, '-cp', cp,
            '-Xplugin=' + plug('kotlin-compose-compiler-plugin-embeddable'),
            '-Xplugin=' + plug('kotlin-serialization-compiler-plugin-embeddable'),
            '-Xplugin=' + plug('kotlin-lombok-compiler-plugin-embeddable')]
    args += [os.path.join(ROOT, f) for f in kt + java] + [gen]
    r = run(args)
    return err_files(r.stdout + r.stderr, r'^(?:e: file://)?([^:\s]+\.kt):\d+:\d+:? error:'), r


def javac(java, gen, cp):
    out = FP + '/java'
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    lombok = [x for x in cp.split(':') if 'lombok' in x]
    argf = FP + '/javac.args'
    gens = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith('.java')]
    open(argf, 'w').write('\n'.join(os.path.join(ROOT, f) for f in java) + '\n' + '\n'.join(gens) + '\n')
    r = run(['javac', '-J-Xmx8g', '--release', '17', '-nowarn', '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW',
             '-encoding', 'UTF-8', '-proc:full', '-processorpath', ':'.join(lombok),
             '-cp', cp + ':' + FP + '/kotlin', '-d', out, '@' + argf])
    return err_files(r.stdout + r.stderr, r'^(/[^:\n]+\.java):\d+: error:'), r


def listed(name):
    path = os.path.join(ROOT, 'build', name)
    return {l.split()[0] for l in open(path) if l.strip() and not l.startswith('#')} if os.path.exists(path) else set()


def gather(dest):
    """Copies the files in the build (all sources less build/excluded.txt and build/twins.txt) to dest."""
    excluded = listed('excluded.txt') | listed('twins.txt')
    shutil.rmtree(dest, ignore_errors=True)
    for f in sources():
        if f not in excluded:
            rel = f.split('/', 1)[1] if f.startswith('stubs/') else f.split('/', 4)[4]
            os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
            shutil.copy(os.path.join(ROOT, f), os.path.join(dest, rel))


def main():
    if '--classpath' in sys.argv:
        classpath()
        return
    if '--kotlin-all' in sys.argv:
        # for tools/check.sh: the Kotlin classes compiled beside ALL Java sources (only failing .kt files left out)
        allsrc, bad = sources(), set()
        while True:
            kt = [f for f in allsrc if f.endswith('.kt') and f not in bad]
            java = [f for f in allsrc if f.endswith('.java')]
            b, r = kotlinc(kt, java, ROOT + '/001_com/target/aapt/gen', open(FP + '/compile.cp').read().strip(),
                           FP + '/kotlin-all.%d' % os.getpid())
            bad |= b
            if not b:
                break
        shutil.rmtree(FP + '/kotlin-all', ignore_errors=True)
        os.rename(FP + '/kotlin-all.%d' % os.getpid(), FP + '/kotlin-all')
        print('Kotlin files left out:', len(bad))
        return
    if '--gather' in sys.argv:
        gather(sys.argv[sys.argv.index('--gather') + 1])
        return
    cp = open(FP + '/compile.cp').read().strip()
    gen = ROOT + '/001_com/target/aapt/gen'
    if run(['bash', ROOT + '/tools/aapt.sh']).returncode != 0:
        sys.exit('aapt failed: run tools/aapt.sh')
    twins = listed('twins.txt')
    excluded = set(twins)
    allsrc = sources()
    rnd = 0
    while True:
        rnd += 1
        while True:
            kt = [f for f in allsrc if f.endswith('.kt') and f not in excluded]
            java = [f for f in allsrc if f.endswith('.java') and f not in excluded]
            bad, r = kotlinc(kt, java, gen, cp)
            kround = globals().setdefault('KROUND', [0]); kround[0] += 1
            open(FP + '/kotlinc-%d.log' % kround[0], 'w').write(r.stdout + r.stderr)
            print('round %d kotlinc: %d kt, %d failing' % (rnd, len(kt), len(bad)), flush=True)
            if not bad:
                if r.returncode != 0:
                    sys.exit('kotlinc failed without file errors:\n' + (r.stdout + r.stderr)[-3000:])
                break
            excluded |= bad
        java = [f for f in allsrc if f.endswith('.java') and f not in excluded]
        bad, r = javac(java, gen, cp)
        open(FP + '/javac-round-%d.log' % rnd, 'w').write(r.stdout + r.stderr)
        print('round %d javac: %d java, %d failing' % (rnd, len(java), len(bad)), flush=True)
        if not bad:
            if r.returncode != 0:
                sys.exit('javac failed without file errors:\n' + (r.stdout + r.stderr)[-3000:])
            break
        excluded |= bad
    open(ROOT + '/build/excluded.txt', 'w').write(''.join(f + '\n' for f in sorted(excluded - twins)))
    print('in the build: %d, left out: %d (twins %d)' % (len(allsrc) - len(excluded), len(excluded), len(twins)))


if __name__ == '__main__':
    main()
