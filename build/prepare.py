#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (exec-maven-plugin).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: classes into target/classes,
   res into target/aar-res (aapt2-only syntax rewritten for Debian's aapt 1).
2. Lays the compiled source tree target/generated-sources/app: every file under src/main/java and stubs/java
   except those that build/excluded.txt leaves out (symlinks), so that kotlinc and javac see the same set.
3. Runs aapt: R for net.milafen.paikkuri, resources.ap_, and an R for each library package and for the
   SDK packages whose nested classes extend the app's, so that they share its ids.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
T = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'net.milafen.paikkuri'
OWN_PACKAGES = ['com.zenrania.sdk', 'de.solvaren.tracker']
REPO = sys.argv[2] if len(sys.argv) > 2 else os.path.expanduser('~/.m2/repository')


def unpack_aars():
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    services = {}
    res_dirs = []
    for aar in dependents_first(sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar', name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    n = info.filename
                    if info.is_dir() or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')
                                         and not n.startswith('META-INF/services/')):
                        continue
                    if n.startswith('META-INF/services/'):
                        services.setdefault(n, []).append(z.read(n).decode())
                        continue
                    dest = os.path.join(classes, n)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, 'wb') as f:
                        f.write(z.read(n))
        manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs.append((name, package, res))
        elif os.path.exists(os.path.join(out, 'R.txt')) and os.path.getsize(os.path.join(out, 'R.txt')):
            res_dirs.append((name, package, None))
    for n, parts in services.items():
        dest = os.path.join(classes, n)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, 'w') as f:
            f.write('\n'.join(parts))
    return res_dirs


def dependents_first(aars):
    """Orders the AARs so that each stands before the AARs it depends on (aapt: the first -S wins)."""
    names = {os.path.basename(a)[:-4]: a for a in aars}
    deps = {}
    for name in names:
        poms = glob.glob(os.path.join(REPO, '**', name + '.pom'), recursive=True)
        text = open(poms[0]).read() if poms else ''
        deps[name] = [n for n in names if n != name and
                      re.search(r'<artifactId>' + re.escape(n.rsplit('-', 1)[0]) + r'</artifactId>', text)]
    order, seen = [], set()

    def visit(n):
        if n not in seen:
            seen.add(n)
            for d in deps[n]:
                visit(d)
            order.append(n)
    for n in sorted(names):
        visit(n)
    return [names[n] for n in reversed(order)]


def fix_res(res):
    """Rewrites aapt2-only syntax that Debian's aapt 1 refuses."""
    macros = {}
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path).read()):
            macros[m.group(1)] = m.group(2).strip()
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = text
        if '/values' in path:
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>',
                         r'<item name="\1" type="fraction">\2</item>', new)

            def drop_format(m):
                seen = set()

                def once(a):
                    if a.group(1) in seen:
                        return ''
                    seen.add(a.group(1))
                    return a.group(0)
                block = re.sub(r'<attr [^>]*name="android:[^"]+"[^>]*>',
                               lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
                return re.sub(r'<attr name="([^"]+)"\s*/>', once, block)
            new = re.sub(r'<declare-styleable.*?</declare-styleable>', drop_format, new, flags=re.S)
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def lay_sources():
    src = os.path.join(base, 'src', 'main', 'java')
    out = os.path.join(T, 'generated-sources', 'app')
    shutil.rmtree(out, ignore_errors=True)
    excluded = set()
    listing = os.path.join(base, 'build', 'excluded.txt')
    if os.path.exists(listing):
        for line in open(listing):
            line = line.split('#')[0].strip()
            if line:
                excluded.add(line)
    count = 0
    for top in (src, os.path.join(base, 'stubs', 'java')):
        for root, _, files in os.walk(top):
            for f in files:
                rel = os.path.relpath(os.path.join(root, f), top)
                if rel in excluded or not f.endswith(('.java', '.kt')):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(os.path.join(root, f), dest)
                count += 1
    print(f'prepare: {count} source files in the build, {len(excluded)} left out (build/excluded.txt)')


def run_aapt(res_dirs):
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for _, _, res in res_dirs:
        if res:
            cmd += ['-S', res]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    r_path = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    text = open(r_path).read().replace('public static final class', 'public static class')
    open(r_path, 'w').write(text)
    types = re.findall(r'public static class (\w+) \{', text)
    packages = sorted({p for _, p, _ in res_dirs} | set(OWN_PACKAGES))
    for package in packages:
        if package == APP_PACKAGE:
            continue
        d = os.path.join(gen, *package.split('.'))
        os.makedirs(d, exist_ok=True)
        body = ''.join(f'    public static final class {t} extends {APP_PACKAGE}.R.{t} {{}}\n' for t in types)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={base}/src/main/AndroidManifest.xml\n'
                f'android_resource_apk={T}/resources.ap_\n'
                f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    dirs = unpack_aars()
    lay_sources()
    run_aapt(dirs)
    test_config()
