// View of the ClinometerPurchasesNode: lists the "purchases" input by order, with a buy action per
// product not yet purchased and a restore action, both stored into the "actions" input.
plaindataViews.ClinometerPurchasesNode = function (inputs, element) {
  function render() {
    element.innerHTML = '';
    inputs.purchases.slice().sort(function (a, b) { return a.order - b.order; }).forEach(function (purchase) {
      var entry = document.createElement('div');
      entry.className = 'entry';
      var image = document.createElement('img');
      image.src = purchase.image;
      var text = document.createElement('div');
      text.className = 'text';
      var title = document.createElement('div');
      title.textContent = purchase.title;
      var subtitle = document.createElement('div');
      subtitle.className = 'subtitle';
      subtitle.textContent = purchase.subtitle;
      text.appendChild(title);
      text.appendChild(subtitle);
      entry.appendChild(image);
      entry.appendChild(text);
      if (purchase.purchased) {
        entry.appendChild(document.createTextNode('Purchased'));
      } else {
        var buy = document.createElement('button');
        buy.textContent = 'Buy';
        buy.onclick = function () { plaindata.store(inputs.actions, 'buy', purchase.productId); };
        entry.appendChild(buy);
      }
      element.appendChild(entry);
    });
    var restore = document.createElement('button');
    restore.textContent = 'Restore purchases';
    restore.onclick = function () { plaindata.store(inputs.actions, 'restore', true); };
    element.appendChild(restore);
  }
  plaindata.onChange(inputs.purchases, render);
  render();
  return { render: render };
};
