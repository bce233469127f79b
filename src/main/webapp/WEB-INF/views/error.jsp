<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<p>${msg}</p>
</body>
</html>
