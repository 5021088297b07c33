// Plain programming page: sends the frame typed in the box through the app's "app" object and
// shows what the app calls back. No block editor.
function log(text) {
    var line = document.createElement("div");
    line.textContent = text;
    document.getElementById("log").appendChild(line);
}
function send() {
    app.blueSend(JSON.stringify({blueStr: document.getElementById("frame").value, status: 0}));
}
function blueCallback(online) {
    document.getElementById("state").textContent = online == 1 ? "Connected" : "Not connected";
}
function blueSendDataCallback(json) { log("reply " + JSON.parse(json).blueStr); }
function blueSendDataCallbackAB(json) { log("reply " + JSON.parse(json).blueStr); }
function blueSendDataCallbackBLE(json) { log("reply " + JSON.parse(json).blueStr); }
window.onload = function () {
    if (window.app && app.getUserInfo) log("user " + app.getUserInfo(""));
};
