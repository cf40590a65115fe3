#!/usr/bin/env python3
"""For developers: finds the sources that compile together and rewrites left-out.txt with the rest.

Starts from every source under src/main/java and stubs/ that git tracks, plus the paths given (or,
with --from-current, from the files now compiled plus the paths given), compiles with Maven in a build folder of its own, and takes out each file that has
an error together with the files that reference it; then it puts back the files that were taken
out only for a reference (those that reference no file with errors first), until the build is
green.
Usage: build/converge.py [--from-current] [--keep-out FILE] [path ...]"""
import os
import re
import shutil
import subprocess
import sys

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
BUILD = '/tmp/converge-build'
LIST = BUILD + '.left-out'
KOTLIN = re.compile(r'^\[ERROR\] (?:e: )?file://(\S+?\.(?:kt|java)):\d+:\d+ ')
JAVA = re.compile(r'^\[ERROR\] (\S+?\.(?:java|kt)):\[\d+,\d+\] ')
COMMENT = re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"', re.S)
IDENT = re.compile(r'\b[A-Za-z_]\w*\b')


def sources():
    out = []
    for base in ('src/main/java', 'stubs'):
        for d, _, fs in os.walk(os.path.join(ROOT, base)):
            out += [os.path.relpath(os.path.join(d, f), ROOT) for f in fs if f.endswith(('.java', '.kt'))]
    return sorted(out)


def tracked():
    out = subprocess.run(['git', 'ls-files', 'src/main/java', 'stubs'], cwd=ROOT, capture_output=True, text=True).stdout
    return [p for p in out.split() if p.endswith(('.java', '.kt')) and os.path.isfile(os.path.join(ROOT, p))]


def graph(files):
    """file -> files it may reference (imports, and same-package names it mentions)."""
    info, decl, bypkg = {}, {}, {}
    for p in files:
        src = open(os.path.join(ROOT, p), encoding='utf-8', errors='replace').read()
        m = re.search(r'^\s*package\s+([\w.]+)', src, re.M)
        pkg = m.group(1) if m else ''
        imps = re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)', src, re.M)
        body = COMMENT.sub(' ', src)
        names = {os.path.basename(p)[:-5]} if p.endswith('.java') else set(re.findall(
            r'^(?:[a-z]+\s+)*(?:class|interface|object|typealias|fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)', body, re.M))
        info[p] = (pkg, imps, set(IDENT.findall(body)))
        for n in names:
            decl.setdefault(pkg + '.' + n, set()).add(p)
            bypkg.setdefault(pkg, {}).setdefault(n, set()).add(p)
    g = {}
    for p, (pkg, imps, toks) in info.items():
        deps = set()
        for imp in imps:
            if imp.endswith('.*'):
                deps |= {q for n, ps in bypkg.get(imp[:-2], {}).items() if n in toks for q in ps}
            else:
                parts = imp.split('.')
                for i in range(len(parts), 1, -1):
                    if '.'.join(parts[:i]) in decl:
                        deps |= decl['.'.join(parts[:i])]
                        break
        deps |= {q for n, ps in bypkg.get(pkg, {}).items() if n in toks for q in ps}
        deps.discard(p)
        g[p] = deps
    return g


def compile_(included, everything):
    with open(LIST, 'w') as f:
        f.write('\n'.join(sorted(set(sources()) - included)) + '\n')
    for stale in ('classes', 'test-classes'):  # no class of an earlier round may stand in
        shutil.rmtree(os.path.join(BUILD, stale), ignore_errors=True)
    r = subprocess.run(['mvn', '-B', '-o', '-q', '-Dbuild.dir=' + BUILD, '-Dleft.out=' + LIST, 'compile'],
                       cwd=ROOT, capture_output=True, text=True)
    bad = {}
    lines = r.stdout.splitlines()
    for n, line in enumerate(lines):
        m = KOTLIN.match(line) or JAVA.match(line)
        if m:
            path = m.group(1)
            for copy, real in ((BUILD + '/app-src/', 'src/main/java/'), (BUILD + '/app-stubs/', 'stubs/')):
                if path.startswith(copy):
                    why = line[m.end():].strip()
                    if n + 1 < len(lines) and lines[n + 1].strip().startswith('symbol'):
                        why += ' ' + lines[n + 1].replace('[ERROR]', '').strip()
                    bad.setdefault(real + path[len(copy):], why)
    if r.returncode and not bad:
        sys.exit('converge: the build failed with no source error to act on:\n' + r.stdout[-3000:])
    return r.returncode == 0, bad


def write_left_out(everything, included):
    with open(os.path.join(ROOT, 'left-out.txt')) as f:
        header = [l for l in f.read().splitlines() if l.startswith('#')]
    with open(os.path.join(ROOT, 'left-out.txt'), 'w') as f:
        f.write('\n'.join(header + sorted(set(everything) - included)) + '\n')


def main(args):
    named = [p for p in args if p.endswith(('.java', '.kt')) and os.path.isfile(os.path.join(ROOT, p))]
    everything = sorted(set(tracked()) | set(named))
    keep_out = set()
    if '--keep-out' in args:
        i = args.index('--keep-out')
        keep_out = {l.strip() for l in open(args[i + 1]) if l.strip() and not l.startswith('#')}
        del args[i:i + 2]
    if '--from-current' in args:
        args.remove('--from-current')
        left = {l.strip() for l in open(os.path.join(ROOT, 'left-out.txt')) if l.strip() and not l.startswith('#')}
        included = (set(everything) - left) | set(named)
    else:
        included = set(everything)
    included -= keep_out
    g = graph(everything)
    users = {}
    for p, deps in g.items():
        for d in deps:
            users.setdefault(d, set()).add(p)
    failed, parked, last_try = set(), set(), False
    reasons = {}
    rounds = 0
    while True:
        rounds += 1
        ok, bad = compile_(included, everything)
        print(f'round {rounds}: {len(included)} in, {len(bad)} with errors', flush=True)
        if ok:
            write_left_out(everything, included)
            if not parked:
                break
            # Put back the files taken out only for a reference: first those that reference no
            # file with errors, then, once, all that are left.
            ready = {p for p in parked if not g.get(p, set()) & failed}
            if not ready:
                ready, last_try = set(parked), True
            included |= ready
            parked -= ready
            continue
        if not set(bad) & included:
            sys.exit('converge: errors in files that are not taken in: ' + ' '.join(sorted(bad)))
        failed |= set(bad)
        reasons.update(bad)
        todo, out = [(x, None) for x in bad], set()
        while todo:
            x, via = todo.pop()
            if x in out or x not in included:
                continue
            out.add(x)
            if via and x not in bad:
                reasons[x] = 'uses ' + via
            todo += [(u, x) for u in users.get(x, ())]
        included -= out
        if not last_try:
            parked |= out - failed
        parked -= failed
    with open(BUILD + '.reasons', 'w') as f:
        f.write(''.join(f'{p}\t{reasons.get(p, "")}\n' for p in sorted(set(everything) - included)))
    print(f'converge: {len(included)} sources compile, {len(everything) - len(included)} left out')


if __name__ == '__main__':
    main(sys.argv[1:])
