"""Stand-in for the servers the app calls (README.md), reached through Java's proxy settings; logs
each request. Usage: python3 stubs/servers.py PORT DIR
- GeoNames search, plain HTTP: a small working replacement answering from places.tsv.
- The chart servers, HTTPS through CONNECT: they draw charts from model data, so a plain stand-in:
  a plain GIF for each well-formed chart path, else 404. Its certificate is made at start;
  DIR/trust.p12 (password stubpass) trusts it.
"""
import json
import os
import re
import ssl
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

here = os.path.dirname(os.path.abspath(__file__))
FIELDS = ('name', 'lat', 'lng', 'astergdem', 'adminName1', 'countryName', 'fcl')
with open(os.path.join(here, 'places.tsv'), encoding='utf-8') as f:
    PLACES = [dict(zip(FIELDS, line.rstrip('\n').split('\t'))) for line in f]
COORDS = r'-?\d+(\.\d+)?_-?\d+(\.\d+)?_\.gif'
CHARTS = {
    'modeles16.meteociel.fr': re.compile(r'/modeles/gensp/runs/\d{10}/graphe\d+_10000___' + COORDS),
    'modeles3.meteociel.fr': re.compile(r'/modeles/gens/ecmwf/runs/\d{10}/graphe\d+_00_0_0_' + COORDS),
}
# one steel-blue pixel
GIF = bytes.fromhex('474946383961010001008000004682b4ffffff2c00000000010001000002024401003b')


def search(query):
    prefix = query.get('name_startsWith', [''])[0].lower()
    if not prefix:
        return {'status': {'message': 'error parsing parameter name_startsWith', 'value': 14}}
    classes = query.get('featureClass')
    found = [p for p in PLACES if p['name'].lower().startswith(prefix) and (not classes or p['fcl'] in classes)]
    return {'geonames': found[:int(query.get('maxRows', ['100'])[0])]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    tunnel_host = None

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.tunnel_host = self.path.split(':')[0]
        self.connection = context.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile('rb')
        self.wfile = self.connection.makefile('wb')

    def do_GET(self):
        url = urlsplit(self.path)
        host = url.hostname or self.tunnel_host
        if host == 'api.geonames.org' and url.path == '/searchJSON':
            self.reply(200, 'application/json', json.dumps(search(parse_qs(url.query))).encode())
        elif host in CHARTS and CHARTS[host].fullmatch(url.path):
            self.reply(200, 'image/gif', GIF)
        else:
            self.reply(404, 'text/plain', b'not found')

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port, out = int(sys.argv[1]), sys.argv[2]
    os.makedirs(out, exist_ok=True)
    key, cert, trust = (os.path.join(out, name) for name in ('key.pem', 'cert.pem', 'trust.p12'))
    names = ','.join('DNS:' + host for host in CHARTS)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '2', '-subj', '/CN=chart stand-in',
                    '-addext', 'subjectAltName=' + names, '-keyout', key, '-out', cert], check=True, capture_output=True)
    if os.path.exists(trust):
        os.remove(trust)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stand-in', '-file', cert, '-keystore', trust,
                    '-storetype', 'PKCS12', '-storepass', 'stubpass'], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
