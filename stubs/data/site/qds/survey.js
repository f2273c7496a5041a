// QDS in-app survey invitation: shows the invitation and reports the choice to the app (Android.showAlert).
(function () {
    var src = document.currentScript ? document.currentScript.src : "";
    var surveyUrl = src.replace(/survey\.js(\?.*)?$/, "survey.html");

    function choice(label, message) {
        var b = document.createElement("button");
        b.textContent = label;
        b.style.cssText = "display:block;width:100%;margin:6px 0;padding:10px;font-size:16px";
        b.onclick = function () { Android.showAlert(message); };
        return b;
    }

    var box = document.createElement("div");
    box.style.cssText = "background:#fff;color:#222;padding:16px;border-radius:8px;font-family:sans-serif";
    box.innerHTML = "<h3>Ihre Meinung ist gefragt</h3><p>Nehmen Sie an einer kurzen Umfrage zu dieser App teil? " +
        "Sie dauert etwa fünf Minuten.</p>";
    box.appendChild(choice("Teilnehmen", "PARTICIPATE---" + surveyUrl));
    box.appendChild(choice("Später", "LATER"));
    box.appendChild(choice("Nein, danke", "OPT_OUT"));
    document.body.appendChild(box);
})();
