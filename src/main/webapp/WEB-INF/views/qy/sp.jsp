<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
<h3>${bean.title}</h3>
<p>${bean.fromuser} ${bean.dt}</p>
<p>${bean.content}</p>
<p>code: ${code}</p>
<form action="approve" method="post">
<input type="hidden" name="id" value="${bean.id}">
<input type="hidden" name="code" value="${code}">
<input type="text" name="message">
<input type="submit" value="审批">
</form>
</body>
</html>
