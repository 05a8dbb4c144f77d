#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the resource ids recorded in R.java.

Every resource that src/main/res defines and R.java names is pinned to R.java's id, so that
aapt gives it the same value. View ids and message ids that the code or a layout uses and
R.java names are declared in values/ids.xml (aapt 1 pins only ids declared under values).
Run it from the project's root after adding resources.
"""
import os, re, sys
from xml.etree import ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
RJAVA = os.path.join(ROOT, 'src/main/java/com/norradex/appmarket/R.java')
GENERATED = ('public.xml', 'ids.xml')
# types that aapt would otherwise put on a type id that R.java uses
FREE_TYPE_IDS = {'color': 0x7f0b, 'dimen': 0x7f09}


def recorded():
    ids, cur = {}, None
    for line in open(RJAVA, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.search(r'static final int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
        if m and cur != 'styleable':
            ids.setdefault(cur, {})[m.group(1)] = int(m.group(2), 0)
    return ids


def defined():
    found, view_ids = set(), set()
    for d in sorted(os.listdir(RES)):
        rtype = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, d))):
            path = os.path.join(RES, d, f)
            if rtype == 'values':
                if f in GENERATED:
                    continue
                for el in ET.parse(path).getroot():
                    tag = el.tag
                    if tag in ('string-array', 'integer-array'):
                        tag = 'array'
                    if tag == 'item':
                        tag = el.get('type')
                    if tag in ('declare-styleable', 'attr', 'eat-comment') or not el.get('name'):
                        continue
                    found.add((tag, el.get('name').replace('.', '_')))
            else:
                found.add((rtype, f.split('.')[0]))
                if f.endswith('.xml'):
                    view_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
    return found, view_ids


def used_in_code():
    names = set()
    for top in ('src/main/java', 'stubs/src/main/java'):
        for dirpath, _, files in os.walk(os.path.join(ROOT, top)):
            for f in files:
                if f.endswith('.java') and os.path.join(dirpath, f) != RJAVA:
                    names.update(re.findall(r'\bR\.id\.(\w+)', open(os.path.join(dirpath, f), encoding='utf-8').read()))
    return names


def main():
    rec = recorded()
    found, view_ids = defined()
    ids = sorted(n for n in view_ids | used_in_code() if n in rec.get('id', {}))
    found |= {('id', n) for n in ids}
    pins = sorted((rec[t][n], t, n) for t, n in found if n in rec.get(t, {}))
    for t, tid in FREE_TYPE_IDS.items():
        names = sorted(n for tt, n in found if tt == t)
        pins += [(tid << 16 | i, t, n) for i, n in enumerate(names)]
    with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
        f.write('</resources>\n')
    with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin-ids.py from R.java -->\n<resources>\n')
        f.writelines('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v) for v, t, n in sorted(pins))
        f.write('</resources>\n')
    print('%d ids declared, %d resources pinned' % (len(ids), len(pins)))


if __name__ == '__main__':
    sys.exit(main())
