#!/usr/bin/env python3
# Called by Maven (initialize), after the AARs are copied to target/aars/main, with the folder and
# the pre-AndroidX AARs' file names (material-dialogs 0.8, materialprogressbar): what Jetifier
# does, their classes' and resources' android.support names become the androidx ones, in place.
# An AAR that still names an android.support class this table lacks fails the build.
import io, re, struct, sys, zipfile

MAP = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/graphics/drawable/', 'androidx/core/graphics/drawable/'),
    ('android/support/v4/view/animation/', 'androidx/core/view/animation/'),
    ('android/support/v4/util/SimpleArrayMap', 'androidx/collection/SimpleArrayMap'),
    ('android/support/v7/text/', 'androidx/appcompat/text/'),
    ('android/support/v7/widget/AppCompat', 'androidx/appcompat/widget/AppCompat'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v7/widget/LinearLayoutManager', 'androidx/recyclerview/widget/LinearLayoutManager'),
    ('android/support/v7/widget/GridLayoutManager', 'androidx/recyclerview/widget/GridLayoutManager'),
]


def rename(text, sep):
    for old, new in MAP:
        text = text.replace(old.replace('/', sep), new.replace('/', sep))
    left = re.search(r'android%ssupport%s[\w%s$]+' % (sep, sep, sep), text)
    if left:
        sys.exit('jetify: no androidx name for ' + left.group(0))
    return text


def rewrite_class(data):
    # the constant pool's Utf8 entries hold every class name and descriptor
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            size = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + size].decode('utf-8', 'surrogatepass'), '/')
            raw = text.encode('utf-8', 'surrogatepass')
            out.append(bytes([1]) + struct.pack('>H', len(raw)) + raw)
            pos += 3 + size
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5,
                    15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
            i += 1 if tag not in (5, 6) else 2
            continue
        i += 1
    out.append(data[pos:])
    return b''.join(out)


def rewrite_zip(data, entry):
    src = zipfile.ZipFile(io.BytesIO(data))
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as dst:
        for info in src.infolist():
            dst.writestr(info, entry(info.filename, src.read(info)))
    return buf.getvalue()


def aar_entry(name, data):
    if name == 'classes.jar':
        return rewrite_zip(data, lambda n, d: rewrite_class(d) if n.endswith('.class') else d)
    if name.endswith('.xml') and b'android.support.' in data:
        return rename(data.decode('utf-8'), '.').encode('utf-8')
    return data


for name in sys.argv[2:]:
    path = sys.argv[1] + '/' + name
    with zipfile.ZipFile(path) as aar:
        jar = zipfile.ZipFile(io.BytesIO(aar.read('classes.jar')))
        done = not any(b'android/support/' in jar.read(n) for n in jar.namelist())
    if not done:
        with open(path, 'rb') as f:
            data = rewrite_zip(f.read(), aar_entry)
        with open(path, 'wb') as f:
            f.write(data)
