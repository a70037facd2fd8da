// Serves Faye (Bayeux) at ws://127.0.0.1:PORT/faye; PORT is the first argument (8000 if none).
const http = require('http');
const faye = require('faye');

const port = Number(process.argv[2] || 8000);
const server = http.createServer();
new faye.NodeAdapter({ mount: '/faye' }).attach(server);
server.listen(port, '127.0.0.1', () => console.log(`Faye listening on ws://127.0.0.1:${port}/faye`));
