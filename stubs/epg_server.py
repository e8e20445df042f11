#!/usr/bin/env python3
"""Stand-in for the provider's XMLTV guide server (stub: the real one can't be had here).

Usage: python3 stubs/epg_server.py PORT [CONFIG]
Serves on 127.0.0.1:PORT, from the channels of CONFIG (default src/main/assets/config.json),
an XMLTV guide with hourly programmes from three hours before to six hours after now:
  /all.xml or /GROUP.xml      plain XML (all channels, or one group's, e.g. /news.xml)
  /all.xml.gz or /GROUP.xml.gz the same, gzip-compressed
A channel with an empty tvgId is listed under an id made from its name.
"""
import gzip, json, re, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

CONFIG = sys.argv[2] if len(sys.argv) > 2 else 'src/main/assets/config.json'


def guide(group):
    channels = [c for c in json.load(open(CONFIG))['channels'] if group in ('all', c['group'].lower())]
    if not channels:
        return None
    hour = int(time.time()) // 3600 * 3600
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv>']
    for c in channels:
        cid = c['tvgId'] or re.sub(r'\W+', '.', c['name'].lower())
        out.append('<channel id=%s><display-name>%s</display-name></channel>' % (quoteattr(cid), escape(c['name'])))
    for c in channels:
        cid = c['tvgId'] or re.sub(r'\W+', '.', c['name'].lower())
        for start in range(hour - 3 * 3600, hour + 6 * 3600, 3600):
            stamp = lambda t: time.strftime('%Y%m%d%H%M%S +0000', time.gmtime(t))
            label = time.strftime('%H:%M', time.gmtime(start))
            out.append('<programme start="%s" stop="%s" channel=%s><title>%s</title><desc>%s</desc></programme>' % (
                stamp(start), stamp(start + 3600), quoteattr(cid), escape('%s at %s UTC' % (c['name'], label)),
                escape('The %s UTC hour of %s (%s).' % (label, c['name'], c['group']))))
    out.append('</tv>')
    return '\n'.join(out).encode('utf-8')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        match = re.fullmatch(r'/(\w+)\.xml(\.gz)?', self.path)
        body = guide(match.group(1).lower()) if match else None
        if body is None:
            self.send_error(404)
            return
        if match.group(2):
            body = gzip.compress(body)
        self.send_response(200)
        self.send_header('Content-Type', 'application/gzip' if match.group(2) else 'application/xml')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
