<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<p>${msg}</p>
<p>appid: ${appid}</p>
<p>url: ${url}</p>
<p>jsapi_ticket: ${jsapi_ticket}</p>
<p>nonceStr: ${nonceStr}</p>
<p>timestamp: ${timestamp}</p>
<p>signature: ${signature}</p>
</body>
</html>
