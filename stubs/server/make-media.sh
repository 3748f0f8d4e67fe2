#!/bin/sh
# Remakes the stand-in server's small media files under data/www (they are committed, so this is
# only needed to change them): four one-second MP3 tones with ID3v2.3 title/artist/album and, for
# the first three, lyrics in a USLT frame (UTF-16, so the player reads them as they are), and two
# solid-colour PNG covers.
# Needs: apt-get install -y sox lame eyed3 ; python3 for the PNGs.
set -e
cd "$(dirname "$0")/data/www"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

tone() { # file frequency
  sox -n -r 22050 -c 1 -b 16 "$tmp/tone.wav" synth 1 sine "$2" vol 0.3
  lame --quiet -b 32 -m m --noreplaygain "$tmp/tone.wav" "music/$1"
}

tone song1.mp3 440
printf 'Morning light is on the hill\r\nWe sing along, we sing along\r\nOne second of a song\r\n' > "$tmp/lyrics1.txt"
eyeD3 --quiet --to-v2.3 --encoding utf16 -t "Tone A" -a "Stub Ensemble" -A "Test Tones" \
  --add-lyrics "$tmp/lyrics1.txt::eng" music/song1.mp3 >/dev/null

tone song2.mp3 523
printf '봄비가 내리면\r\n그대 생각이 나요\r\n라라라 라라라\r\n' > "$tmp/lyrics2.txt"
eyeD3 --quiet --to-v2.3 --encoding utf16 -t "음계 도" -a "스텁 합창단" -A "시험 음계" \
  --add-lyrics "$tmp/lyrics2.txt::kor" music/song2.mp3 >/dev/null

tone song3.mp3 659
printf 'Line one of the third tone\r\n세 번째 노래의 둘째 줄\r\n' > "$tmp/lyrics3.txt"
eyeD3 --quiet --to-v2.3 --encoding utf16 -t "Tone E" -a "Stub Ensemble" -A "Test Tones" \
  --add-lyrics "$tmp/lyrics3.txt::eng" music/song3.mp3 >/dev/null

# no lyrics: the player keeps its lyrics view hidden
tone song4.mp3 784
eyeD3 --quiet --to-v2.3 --encoding utf16 -t "Tone G" -a "Stub Ensemble" -A "Test Tones" \
  music/song4.mp3 >/dev/null

python3 - <<'PY'
import struct, zlib
def png(path, rgb, size=16):
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    open(path, 'wb').write(data)
png('images/cover1.png', (255, 140, 0))
png('images/cover2.png', (40, 90, 200))
PY
ls -l music images
