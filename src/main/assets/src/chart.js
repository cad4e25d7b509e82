// Draws the chart that the statistics screens hand over as JSON: one bar a category, with its
// label, its value and, where given, its subtitle. Shared by the three chart pages.
function chart(json) {
  var d = JSON.parse(json);
  var values = d.seriesData || d.sleepData || [];
  var names = d.xCategories || [];
  var subs = d.subTitle || [];
  var max = Math.max.apply(null, values.concat([1]));
  var root = document.getElementById('chart');
  root.innerHTML = '';

  var title = d.chartTitle || d.sleepTitle;
  if (title) add(root, 'div', 'title').textContent = title;
  var info = add(root, 'div', 'info');
  var bars = add(root, 'div', 'bars');
  values.forEach(function (v, i) {
    var col = add(bars, 'div', 'col');
    add(col, 'div', 'value').textContent = v;
    var bar = add(col, 'div', 'bar');
    bar.style.height = (v / max * 100) + '%';
    var label = add(col, 'div', 'label');
    label.textContent = names[i] === undefined ? '' : names[i];
    if (d.xfontSize) label.style.fontSize = d.xfontSize;
    if (subs[i]) {
      col.title = subs[i].replace(/<br>/g, '\n');
      col.onclick = function () { info.innerHTML = subs[i]; };
    }
  });
  if (d.xTitle) add(root, 'div', 'axis').textContent = d.xTitle;
}

function add(parent, tag, cls) {
  var e = document.createElement(tag);
  e.className = cls;
  parent.appendChild(e);
  return e;
}
