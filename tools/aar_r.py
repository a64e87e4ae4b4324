#!/usr/bin/env python3
"""Writes the R class of each AndroidX library whose R.txt lies under the given folder.

The AARs' resources are not packaged here (Debian's framework-res is too old for them); their code
only needs its R fields to exist, and ids used as view tag keys to be non-zero. Each plain id gets
a distinct number in 0x7e......; styleable entries keep the values R.txt gives.
usage: aar_r.py <unzipped-aars-folder> <java-output-folder>
"""
import os
import re
import sys

src, out = sys.argv[1], sys.argv[2]
next_id = {}
for root, _, files in os.walk(src):
    if "R.txt" not in files or "AndroidManifest.xml" not in files:
        continue
    package = re.search(r'package="([^"]+)"', open(os.path.join(root, "AndroidManifest.xml")).read()).group(1)
    classes = {}
    for line in open(os.path.join(root, "R.txt")):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, value = parts
        if kind == "int" and rtype != "styleable":
            type_index = list(next_id).index(rtype) if rtype in next_id else len(next_id)
            next_id[rtype] = next_id.get(rtype, 0) + 1
            value = "0x%08x" % (0x7e000000 | (type_index + 1) << 16 | next_id[rtype])
        elif kind == "int[]":
            value = "new int[] " + value.strip()
        classes.setdefault(rtype, []).append("        public static %s %s = %s;" % (kind, name, value.strip()))
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, fields in classes.items():
            f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(fields)))
        f.write("}\n")
