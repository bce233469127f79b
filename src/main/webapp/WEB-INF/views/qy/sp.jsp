<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<h3>${bean.title}</h3>
<p>${bean.fromuser} ${bean.dt}</p>
<p>${bean.content}</p>
<p>code: ${code}</p>
</body>
</html>
