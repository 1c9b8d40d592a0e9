#!/usr/bin/env python3
"""Stand-in for the app's match server (http://api.example/get_partidos_realmadrid2.php), which
can't be had here; stubs/hosts points api.example at 127.0.0.1.

Answers that path, GET or POST, from a JSON data file read at each request, of the form
{"<equipo>": [partido, ...]}: the matches of the team named by the parameter `equipo` as
{"success": 1, "partidos": [...]}, or {"success": 0, "message": "no_data"} when it has none.
A data file that can't be read or parsed gives a 500. Prints "listo" once it listens.

Usage: python3 stubs/servidor_partidos.py [data file, default stubs/partidos.json] [port, default 80]
"""
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

RUTA = '/get_partidos_realmadrid2.php'
DATOS = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), 'partidos.json')
PUERTO = int(sys.argv[2]) if len(sys.argv) > 2 else 80


class Manejador(BaseHTTPRequestHandler):
    def responder(self, consulta):
        if urllib.parse.urlsplit(self.path).path != RUTA:
            self.send_error(404)
            return
        equipo = urllib.parse.parse_qs(consulta).get('equipo', [''])[0]
        try:
            with open(DATOS, encoding='utf-8') as f:
                partidos = json.load(f).get(equipo)
        except (OSError, ValueError) as e:
            self.send_error(500, str(e))
            return
        respuesta = {'success': 1, 'partidos': partidos} if partidos else {'success': 0, 'message': 'no_data'}
        cuerpo = json.dumps(respuesta, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def do_GET(self):
        self.responder(urllib.parse.urlsplit(self.path).query)

    def do_POST(self):
        longitud = int(self.headers.get('Content-Length') or 0)
        self.responder(self.rfile.read(longitud).decode('utf-8'))


if __name__ == '__main__':
    servidor = ThreadingHTTPServer(('127.0.0.1', PUERTO), Manejador)
    print('listo', flush=True)
    servidor.serve_forever()
