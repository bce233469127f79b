<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<p>${sessionScope.user}</p>
</body>
</html>
