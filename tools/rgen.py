# Writes each library's R class (package from its AndroidManifest.xml, fields from its R.txt) with the
# final ids of the app's R.txt made by aapt. Usage: rgen.py <app R.txt> <unpacked aars> <java out>
import os, re, sys
final = {}
for line in open(sys.argv[1]):
    jt, typ, name, val = line.rstrip('\n').split(' ', 3)
    final[(typ, name)] = (jt, val)
for lib in sorted(os.listdir(sys.argv[2])):
    d = os.path.join(sys.argv[2], lib)
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not os.path.exists(rtxt) or not os.path.exists(man):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            types.setdefault(parts[1], []).append(parts[2])
    if not types:
        continue
    out = os.path.join(sys.argv[3], *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\npublic final class R {\n' % pkg)
        for typ, names in types.items():
            f.write(' public static final class %s {\n' % typ)
            for n in names:
                jt, val = final[(typ, n)]
                f.write('  public static %s %s = %s;\n' % (jt, n, val.replace('{ ', '{').replace(' }', '}') if jt == 'int[]' else val))
            f.write(' }\n')
        f.write('}\n')
