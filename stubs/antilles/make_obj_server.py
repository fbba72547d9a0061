#!/usr/bin/env python3
# Stand-in for the MSL OPGS mesh converter (make_obj_server.csh) that
# jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService runs
# (miv.msl.opgs.antilles.script / MIV_MSL_OPGS_ANTILLES_SCRIPT).
# Usage: make_obj_server.py <mesh.iv> <outputDir>
# Reads an ASCII Open Inventor mesh (Coordinate3 points, IndexedFaceSet
# coordIndex, optional TextureCoordinate2 and Texture2 filename) and writes
# <name>.obj and <name>.png into outputDir: the texture the .iv names when it
# is a PNG, else a grey texture.
import os, re, shutil, struct, sys, zlib

def field(text, node, name):
    m = re.search(node + r'\s*\{[^{}]*?' + name + r'\s*\[([^\]]*)\]', text, re.S)
    return m.group(1) if m else None

def numbers(block, conv):
    return [conv(v) for v in re.split(r'[\s,]+', block.strip()) if v]

def grey_png(path, size=8):
    raw = b''.join(b'\x00' + b'\x80' * size for _ in range(size))
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 0, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def main(args):
    if len(args) != 2:
        sys.stderr.write('usage: make_obj_server.py <mesh.iv> <outputDir>\n')
        return 2
    src, outdir = args
    text = open(src, errors='replace').read()
    if not text.startswith('#Inventor'):
        sys.stderr.write('not an Open Inventor file: %s\n' % src)
        return 1
    points = field(text, 'Coordinate3', 'point')
    faces = field(text, 'IndexedFaceSet', 'coordIndex')
    if points is None or faces is None:
        sys.stderr.write('no Coordinate3/IndexedFaceSet in %s\n' % src)
        return 1
    xyz = numbers(points, float)
    idx = numbers(faces, int)
    uv_block = field(text, 'TextureCoordinate2', 'point')
    uv = numbers(uv_block, float) if uv_block else []
    tidx_block = field(text, 'IndexedFaceSet', 'textureCoordIndex')
    tidx = numbers(tidx_block, int) if tidx_block else idx
    base = os.path.splitext(os.path.basename(src))[0]
    with open(os.path.join(outdir, base + '.obj'), 'w') as obj:
        obj.write('# converted from %s\nmtllib %s.mtl\nusemtl texture\n' % (os.path.basename(src), base))
        for i in range(0, len(xyz) - 2, 3):
            obj.write('v %g %g %g\n' % tuple(xyz[i:i + 3]))
        for i in range(0, len(uv) - 1, 2):
            obj.write('vt %g %g\n' % tuple(uv[i:i + 2]))
        face, tface = [], []
        for n, (c, t) in enumerate(zip(idx, tidx + [-1] * (len(idx) - len(tidx)))):
            if c < 0:
                if len(face) >= 3:
                    obj.write('f ' + ' '.join('%d/%d' % (a + 1, b + 1) if uv else '%d' % (a + 1)
                                              for a, b in zip(face, tface)) + '\n')
                face, tface = [], []
            else:
                face.append(c); tface.append(t if t >= 0 else c)
    with open(os.path.join(outdir, base + '.mtl'), 'w') as mtl:
        mtl.write('newmtl texture\nKd 1 1 1\nmap_Kd %s.png\n' % base)
    tex = re.search(r'Texture2\s*\{[^{}]*filename\s+"?([^"\s}]+)', text, re.S)
    png = os.path.join(outdir, base + '.png')
    tex_path = tex and os.path.join(os.path.dirname(os.path.abspath(src)), tex.group(1))
    if tex_path and os.path.isfile(tex_path) and open(tex_path, 'rb').read(8) == b'\x89PNG\r\n\x1a\n':
        shutil.copyfile(tex_path, png)
    else:
        grey_png(png)
    print('wrote %s.obj and %s.png to %s' % (base, base, outdir))
    return 0

if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
